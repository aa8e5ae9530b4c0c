package dispatch;

import android.content.Context;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.inmobi.commons.core.configs.AdConfig;
import com.inmobi.media.d5;
import com.inmobi.media.e;
import com.inmobi.media.kd;
import com.inmobi.media.ld;
import com.inmobi.media.r6;
import com.inmobi.media.z6;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;

import org.json.JSONObject;

/**
 * The four slots have no fixed types. Each action casts them differently, so arguments that don't
 * match the chosen action fail with ClassCastException only when run() executes, not at
 * construction.
 */
public final class DispatchRunnable implements Runnable {
    // Selects which of the bundled actions run() performs.
    public final int action;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public DispatchRunnable(Object first, Object second, Object third, Object fourth, int action) {
        this.action = action;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                DefaultScheduler.a((DefaultScheduler) this.first, (TransportContext) this.second, (TransportScheduleCallback) this.third, (EventInternal) this.fourth);
                return;
            case 1:
                kd.b((e) this.first, (AdConfig) this.second, (ld) this.third, (d5) this.fourth);
                return;
            case 2:
                z6.a((z6) this.first, (Context) this.second, (String) this.third, (r6) this.fourth);
                return;
            // Every action other than 0, 1 or 2 lands here. An unknown value therefore runs the
            // InMobiSdk call rather than doing nothing.
            default:
                InMobiSdk.a((Context) this.first, (SdkInitializationListener) this.second, (String) this.third, (JSONObject) this.fourth);
                return;
        }
    }
}
