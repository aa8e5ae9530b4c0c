/*
 * Builds DispatchRunnable with five arguments, the last an action number from 0 to 3, and runs
 * each one at once. Action 0 is expected to call the TransportScheduleCallback and action 3 the
 * SdkInitializationListener with a null argument. Actions 1 and 2 are expected to log "kd.b ran"
 * and then "z6.a ran" under the tag InMobi, in that order.
 */
package dispatch;

import static org.junit.Assert.assertEquals;

import com.google.android.datatransport.TransportScheduleCallback;
import com.inmobi.sdk.SdkInitializationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each action reaches the member it names. */
@RunWith(RobolectricTestRunner.class)
public class DispatchRunnableTest {
    @Test
    public void eachActionReachesItsMember() {
        List<String> got = new ArrayList<>();
        new DispatchRunnable(null, null, (TransportScheduleCallback) e -> got.add("scheduled"), null, 0).run();
        new DispatchRunnable(null, null, null, null, 1).run();
        new DispatchRunnable(null, null, null, null, 2).run();
        // String concatenation turns the null argument into "init null".
        new DispatchRunnable(null, (SdkInitializationListener) e -> got.add("init " + e), "account", null, 3).run();

        assertEquals(Arrays.asList("scheduled", "init null"), got);
        assertEquals("kd.b ran", ShadowLog.getLogsForTag("InMobi").get(0).msg);
        assertEquals("z6.a ran", ShadowLog.getLogsForTag("InMobi").get(1).msg);
    }
}
