// Stand-in for com.google.android.play.core.tasks.OnCompleteListener (play-core 1.x).
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
