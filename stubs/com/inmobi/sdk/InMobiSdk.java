// Stand-in for com.inmobi.sdk.InMobiSdk (InMobi SDK): the init worker (a) and the listener notification (c) that
// dispatch/DispatchRunnable and app/tasks/SdkDispatchTask call. No ad network here: init succeeds at once.
package com.inmobi.sdk;

import android.content.Context;

import org.json.JSONObject;

public final class InMobiSdk {

    // the init worker: ends by notifying the listener of success
    public static void a(Context context, SdkInitializationListener listener, String accountId, JSONObject consent) {
        c(listener, null);
    }

    // notifies the listener; a message means the initialisation failed
    public static void c(SdkInitializationListener listener, String message) {
        listener.onInitializationComplete(message == null ? null : new Error(message));
    }
}
