/*
 * Keeps the application context in a static field when the process starts, so code without a
 * Context can fetch it through getAppContext.
 */
package com.fenlebex.pixelart.colorbynumber;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
