// Stand-in helper for play-core 1.x tasks: a Task that is already complete with a result. Used by the
// review and app-update stand-ins (no Play Store here).
package com.google.android.play.core.tasks;

public final class CompletedTask<ResultT> extends Task<ResultT> {

    private final ResultT result;

    public CompletedTask(ResultT result) {
        this.result = result;
    }

    @Override
    public boolean isSuccessful() {
        return true;
    }

    @Override
    public ResultT getResult() {
        return result;
    }

    @Override
    public Exception getException() {
        return null;
    }
}
