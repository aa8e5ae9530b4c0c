package com.fenlebex.pixelart.colorbynumber;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.core.content.FileProvider;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import server.ContentServer;

/** The host's part for the start and the tests: content server, media info, looper, screenshots. */
public final class AppHost {

    private AppHost() {
    }

    /** Starts the content server stand-in and points the app's content URLs at it; gives MediaPlayer its info. */
    public static void start() throws Exception {
        System.setProperty("content.server", ContentServer.start());
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Forgets FileProvider's cached roots: it keeps them in a static map, so across tests in one
     * sandbox it would still point at an earlier test's data directory.
     */
    public static void resetFileProvider() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper (clock advancing in 50 ms steps) until the condition holds, at most maxMillis. */
    public static boolean idleUntil(BooleanSupplier done, long maxMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    /** Waits (at most 2 s) for a colouring screen's checkGrid worker to end, then runs the main looper 500 ms. */
    public static void settle(Supplier<Thread> worker) {
        for (int i = 0; i < 100 && worker.get() != null; i++) {
            SystemClock.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Idles the main looper for about the given time, letting worker threads deliver. */
    public static void idle(long millis) throws InterruptedException {
        idleUntil(() -> false, millis);
    }

    /** Writes a PNG of the activity's window to target/screens/<name>.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
