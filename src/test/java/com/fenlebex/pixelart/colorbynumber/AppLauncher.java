/*
 * Runs the app as a launch would and walks through its screens. It starts the host setup, resolves
 * the package's launch intent, builds that activity, and waits for it to start another one. It
 * then screenshots the screen and repeats with the intent that was started.
 */
package com.fenlebex.pixelart.colorbynumber;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the manifest's launcher activity the way Android would, follows each screen it
 * opens, and writes a PNG of each to target/screens/. Run with: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppHost.start();
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", intent);
        int screen = 0;
        // At most five screens are followed, so activities that keep opening one another still end
        // the run.
        while (intent != null && screen < 5) {
            // The target class comes from the intent's component name; asSubclass throws if that
            // class is not an Activity.
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // A one-element array lets the lambda keep the intent it finds, because a lambda
            // cannot assign a local variable.
            Intent[] next = new Intent[1];
            // Waits up to 20 s. If no activity starts, next[0] stays null and the loop ends after
            // this screen's screenshot.
            AppHost.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 20000);
            // Numbering starts at 1, so the launcher's screen is written as 1_ followed by its
            // simple class name.
            String name = (++screen) + "_" + type.getSimpleName();
            System.out.println("screen " + name + " -> " + AppHost.screenshot(activity, name));
            intent = next[0];
        }
    }
}
