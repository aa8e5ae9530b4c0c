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

import com.fenlebex.pixelart.colorbynumber.R;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/**
 * SavePictureActivity (D12): the finished bitmap saved to the in-app gallery, back to Draw2Activity,
 * and a locked next picture opened after a rewarded video.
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
        MyConstant.save_bitmap = bitmap;
        MyConstant.pic_directory = "exclusive";
    }

    private SavePictureActivity start() {
        Intent intent = new Intent(ctx, SavePictureActivity.class);
        intent.putExtra("KEY_PICTURE", "/data/exclusive0.png");
        intent.putExtra("KEY_HIDDEN", false);
        intent.putExtra("KEY_ACTIVITY", false);
        intent.putExtra("KEY_TAB", 2);
        SavePictureActivity activity = Robolectric.buildActivity(SavePictureActivity.class, intent).setup().get();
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
        Bitmap saved = BitmapFactory.decodeFile(files[0].getAbsolutePath());
        assertEquals(40, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(20, 20));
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
    }

    @Test
    public void watchingTheVideoOpensTheLockedPicture() {
        SavePictureActivity activity = start();
        activity.dialogUnlockPic("/data/exclusive3.png");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.watch_vdo).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/data/exclusive3.png", next.getStringExtra("KEY_PICTURE"));
    }
}
