// Stand-in for com.inmobi.media.kd (InMobi SDK internal): the member dispatch/DispatchRunnable calls; it logs that it ran.
package com.inmobi.media;

import android.util.Log;

import com.inmobi.commons.core.configs.AdConfig;

public class kd {
    public static void b(e e, AdConfig adConfig, ld ld, d5 d5) {
        Log.d("InMobi", "kd.b ran");
    }
}
