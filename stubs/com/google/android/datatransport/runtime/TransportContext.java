// Stand-in for com.google.android.datatransport.runtime.TransportContext (Google Data Transport): only the type that
// dispatch/DispatchRunnable and a_2 cast to.
package com.google.android.datatransport.runtime;

public class TransportContext {
}
