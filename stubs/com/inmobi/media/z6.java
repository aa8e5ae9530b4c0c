// Stand-in for com.inmobi.media.z6 (InMobi SDK internal): the member dispatch/DispatchRunnable calls; it logs that it ran.
package com.inmobi.media;

import android.content.Context;
import android.util.Log;

public class z6 {
    public static void a(z6 z6, Context context, String s, r6 r6) {
        Log.d("InMobi", "z6.a ran");
    }
}
