// Stand-in for com.inmobi.media.z7 (InMobi SDK internal): the member app/tasks/SdkDispatchTask calls; it logs
// that it ran.
package com.inmobi.media;

import android.util.Log;

public class z7 {
    public static void a(z7 z7, qd qd) {
        Log.d("InMobi", "z7.a ran");
    }
}
