// Stand-in for com.google.android.datatransport.runtime.scheduling.DefaultScheduler (Google Data Transport): a, the
// body of schedule's worker that dispatch/DispatchRunnable calls. No backend here: the event counts as scheduled.
package com.google.android.datatransport.runtime.scheduling;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

public class DefaultScheduler {
    public static void a(DefaultScheduler scheduler, TransportContext context, TransportScheduleCallback callback, EventInternal event) {
        callback.onSchedule(null);
    }
}
