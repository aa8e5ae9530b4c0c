// Stand-in for com.google.android.play.core.appupdate.AppUpdateInfo (play-core 1.x).
package com.google.android.play.core.appupdate;

public final class AppUpdateInfo {

    private final int updateAvailability;
    private final int installStatus;

    AppUpdateInfo(int updateAvailability, int installStatus) {
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int installStatus() {
        return installStatus;
    }

    // No update is offered, so no update type is allowed.
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return false;
    }
}
