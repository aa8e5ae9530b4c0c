// Stand-in for com.google.android.play.core.tasks.Task (play-core 1.x, not served here). Listeners are
// posted to the main looper, never run inside the call that registers them.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public abstract class Task<ResultT> {

    public abstract boolean isSuccessful();

    public abstract ResultT getResult();

    public abstract Exception getException();

    /**
     * Every task here counts as finished, so the check runs on the next main-looper turn; the
     * library would hold the listener until a pending task completes.
     */
    public Task<ResultT> addOnSuccessListener(final OnSuccessListener<? super ResultT> listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (isSuccessful())
                    listener.onSuccess(getResult());
            }
        });
        return this;
    }

    public Task<ResultT> addOnFailureListener(final OnFailureListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!isSuccessful())
                    listener.onFailure(getException());
            }
        });
        return this;
    }

    public Task<ResultT> addOnCompleteListener(final OnCompleteListener<ResultT> listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
