// Stand-in for com.google.android.play.core.tasks.OnFailureListener (play-core 1.x).
package com.google.android.play.core.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
