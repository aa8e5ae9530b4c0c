/*
 * Tests SavePictureActivity with a 40 x 40 red bitmap in the static MyConstant.save_bitmap and
 * pic_directory set to "exclusive" before each test. start launches it with a fixed picture path,
 * hidden and activity flags and tab 2, then idles 500 ms. The tests cover the JPEG written to the
 * app_gallery directory and the share chooser built on the file provider. They also check the
 * intents started by back, a rewarded unlock, a strip picture and home, and the rate prompt driven
 * by a stored count.
 */
package com.fenlebex.pixelart.colorbynumber.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;

import com.fenlebex.pixelart.colorbynumber.AppHost;
import com.fenlebex.pixelart.colorbynumber.R;
import com.fenlebex.pixelart.colorbynumber.adapters.ImageAdapter;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;
import com.fenlebex.pixelart.colorbynumber.utils.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * SavePictureActivity: the finished bitmap saved to the in-app gallery, shared, back to
 * Draw2Activity, home, the next-picture strip (a locked one opened after a rewarded video) and
 * the own rate prompt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavePictureActivityTest {

    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The statics are set before start, so they are in place when the activity's setup runs.
        MyConstant.save_bitmap = bitmap;
        MyConstant.pic_directory = "exclusive";
    }

    private SavePictureActivity start() {
        Intent intent = new Intent(ctx, SavePictureActivity.class);
        intent.putExtra("KEY_PICTURE", "/data/exclusive0.png");
        // The back test reads these extras from the intent Draw2Activity receives. KEY_ACTIVITY
        // false differs from the default true it reads with, and tab 2 differs from its default 0,
        // so a dropped extra would fail.
        intent.putExtra("KEY_HIDDEN", false);
        intent.putExtra("KEY_ACTIVITY", false);
        intent.putExtra("KEY_TAB", 2);
        SavePictureActivity activity = Robolectric.buildActivity(SavePictureActivity.class, intent).setup().get();
        // Idles 500 ms so delayed work from setup runs before the first click.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    @Test
    public void saveWritesThePictureToTheGallery() {
        SavePictureActivity activity = start();
        activity.findViewById(R.id.save).performClick();

        File[] files = ctx.getDir("gallery", Context.MODE_PRIVATE).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpg"));
        // The width of 40 and a red centre pixel show the whole bitmap was written, not a scaled
        // or blank copy.
        Bitmap saved = BitmapFactory.decodeFile(files[0].getAbsolutePath());
        assertEquals(40, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(20, 20));
    }

    @Test
    public void savesAtTwoMomentsKeepTwoPictures() {
        SavePictureActivity activity = start();
        // 0:01:11 and 0:11:01 read alike unpadded ("0111").
        SystemClock.setCurrentTimeMillis(71_000);
        activity.findViewById(R.id.save).performClick();
        // The clock moves from 71 s to 661 s and the looper is idled between clicks, so each save
        // runs at its own time. Two files means neither save replaced the other.
        SystemClock.setCurrentTimeMillis(661_000);
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.save).performClick();
        assertEquals(2, ctx.getDir("gallery", Context.MODE_PRIVATE).listFiles().length);
    }

    @Test
    public void backReturnsToDraw2WithTheSameExtras() {
        SavePictureActivity activity = start();
        activity.findViewById(R.id.back).performClick();

        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(Draw2Activity.class.getName(), back.getComponent().getClassName());
        assertEquals("/data/exclusive0.png", back.getStringExtra("KEY_PICTURE"));
        assertFalse(back.getBooleanExtra("KEY_ACTIVITY", true));
        assertEquals(2, back.getIntExtra("KEY_TAB", 0));
        // The new-task flag is tested by mask because other flags may be set as well.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void watchingTheVideoOpensTheLockedPicture() {
        SavePictureActivity activity = start();
        // Called directly with a locked picture's path instead of tapping a locked strip item.
        activity.dialogUnlockPic("/data/exclusive3.png");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.watch_vdo).performClick();
        // Idles 500 ms so the rewarded video flow can finish before the started activity is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/data/exclusive3.png", next.getStringExtra("KEY_PICTURE"));
    }

    @Test
    public void shareSendsThePictureThroughTheFileProvider() throws Exception {
        AppHost.resetFileProvider();
        SavePictureActivity activity = start();
        activity.findViewById(R.id.share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent, whose stream is a content URI under the app's
        // fileprovider authority with type image/png.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.fenlebex.pixelart.colorbynumber.fileprovider", uri.getAuthority());
        assertEquals("image/png", send.getType());
        // The shared copy sits at images/image.png in the cache directory, and a red centre shows
        // it holds save_bitmap.
        Bitmap shared = BitmapFactory.decodeFile(new File(ctx.getCacheDir(), "images/image.png").getAbsolutePath());
        assertEquals(Color.RED, shared.getPixel(20, 20));
    }

    @Test
    public void aStripPictureAsksToSaveThenOpensAndHomeLeavesWithoutSaving() throws Exception {
        // Empty lock and hidden lists, so the strip picture opens through the save question rather
        // than the unlock dialog.
        MyConstant.arr_lock = new int[0];
        MyConstant.arr_hidden = new int[0];
        // A blank 8 x 8 exclusive1.png in app_exclusive becomes strip position 0.
        File picture = new File(ctx.getDir("exclusive", Context.MODE_PRIVATE), "exclusive1.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        SavePictureActivity activity = start();

        ImageAdapter.ViewHolder item = (ImageAdapter.ViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(0);
        item.container.performClick();
        // Answering yes saves the finished picture first, leaving one gallery file, and then opens
        // the strip picture in DrawActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals(1, ctx.getDir("gallery", Context.MODE_PRIVATE).listFiles().length);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(picture.getAbsolutePath(), next.getStringExtra("KEY_PICTURE"));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        activity.findViewById(R.id.home).performClick();
        // Home's dialog answered no leaves the gallery at one file and still goes to the library.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertEquals(1, ctx.getDir("gallery", Context.MODE_PRIVATE).listFiles().length);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(MyConstant.CAT_LIBRARY, home.getStringExtra(MyConstant.KEY_CATEGORY));
    }

    @Test
    public void theOwnRatePromptShowsOnEveryOtherVisitUntilNever() {
        SharedPreference pref = new SharedPreference();
        // A stored rate count of 1 plus the showOwnRatePopUp flag make the prompt appear during
        // this start.
        pref.saveCountRate(ctx, 1);
        MyConstant.showOwnRatePopUp = true;
        start();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // never closes the prompt and stores false, read back by getValShowRate.
        rate.findViewById(R.id.never).performClick();
        assertFalse(rate.isShowing());
        assertFalse(pref.getValShowRate(ctx));
    }
}
