/*
 * A Robolectric test that runs SdkDispatchTask once with kind 0 and once with kind 1, recording
 * what the listener receives and what is logged.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;

import com.inmobi.sdk.SdkInitializationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Kind 0 notifies the init listener, any other kind reaches z7.a. */
@RunWith(RobolectricTestRunner.class)
public class SdkDispatchTaskTest {
    @Test
    public void eachKindReachesItsMember() {
        List<String> got = new ArrayList<>();
        // The listener lambda records the message of the error it is given, so kind 0 must pass
        // the "init failed" text through unchanged.
        new SdkDispatchTask((SdkInitializationListener) e -> got.add(e.getMessage()), "init failed", 0).run();
        new SdkDispatchTask(null, null, 1).run();

        // The list's string form checks both the text and that the listener fired exactly once.
        assertEquals("[init failed]", got.toString());
        assertEquals("z7.a ran", ShadowLog.getLogsForTag("InMobi").get(0).msg);
    }
}
