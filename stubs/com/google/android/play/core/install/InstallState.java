// Stand-in for com.google.android.play.core.install.InstallState (play-core 1.x).
package com.google.android.play.core.install;

public abstract class InstallState {
    public abstract int installStatus();
}
