// Stand-in for com.google.android.play.core.install.model.AppUpdateType (play-core 1.x).
package com.google.android.play.core.install.model;

public final class AppUpdateType {
    public static final int FLEXIBLE = 0;

    private AppUpdateType() {
    }
}
