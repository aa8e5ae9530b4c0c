// Stand-in for com.google.android.datatransport.runtime.synchronization.SynchronizationGuard (Google Data
// Transport): only the CriticalSection type that a_2 implements.
package com.google.android.datatransport.runtime.synchronization;

public interface SynchronizationGuard {
    interface CriticalSection<T> {
        T execute();
    }
}
