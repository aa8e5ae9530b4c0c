// Stand-in for com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader (Google Data Transport):
// c, the critical section that a_2 runs; it logs that it ran.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.util.Log;

import com.google.android.datatransport.runtime.TransportContext;

public class Uploader {
    public static Object c(Uploader uploader, TransportContext context) {
        Log.d("Uploader", "Uploader.c ran");
        return null;
    }
}
