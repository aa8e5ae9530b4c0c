// Stand-in for com.google.android.play.core.tasks.OnSuccessListener (play-core 1.x).
package com.google.android.play.core.tasks;

public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
