/*
 * Runnable that stores two untyped values and a selector, then on run casts the values to the
 * types the selector picks and hands them to one of two static SDK calls.
 */
package app.tasks;

import com.inmobi.media.qd;
import com.inmobi.media.z7;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;

public final class SdkDispatchTask implements Runnable {
    // 0 notifies an initialization listener; any other value dispatches to z7
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Parameter order differs from field order: kind comes last.
     */
    public SdkDispatchTask(Object target, Object argument, int kind){
        this.kind=kind;
        this.target=target;
        this.argument=argument;
    }

    @Override
    public final void run() {
        // The casts run only here, so a value of the wrong type for kind throws ClassCastException
        // when the task runs, not when it is built.
        switch (kind) {
            case 0: {
                SdkInitializationListener listener = (SdkInitializationListener) target;
                String message = (String) argument;
                InMobiSdk.c(listener, message);
                break;
            }

            default: {
                z7 runnable = (z7) target;
                qd ctx = (qd) argument;
                z7.a(runnable, ctx);
                break;
            }

        }
    }
}
