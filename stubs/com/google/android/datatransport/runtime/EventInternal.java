// Stand-in for com.google.android.datatransport.runtime.EventInternal (Google Data Transport): only the type that
// dispatch/DispatchRunnable casts to.
package com.google.android.datatransport.runtime;

public class EventInternal {
}
