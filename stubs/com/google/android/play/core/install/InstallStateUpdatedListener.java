// Stand-in for com.google.android.play.core.install.InstallStateUpdatedListener (play-core 1.x).
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
