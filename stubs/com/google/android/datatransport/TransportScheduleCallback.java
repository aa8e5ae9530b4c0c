// Stand-in for com.google.android.datatransport.TransportScheduleCallback (Google Data Transport): told when an
// event is scheduled (null) or could not be (the exception).
package com.google.android.datatransport;

public interface TransportScheduleCallback {
    void onSchedule(Exception error);
}
