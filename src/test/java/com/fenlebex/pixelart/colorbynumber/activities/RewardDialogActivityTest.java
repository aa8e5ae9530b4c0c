/*
 * Tests RewardDialogActivity, with AppHost.start run before each test and the content.server
 * system property cleared after each. When online, the activity downloads the FILE_NAME picture
 * into the dailypic directory and sets filepath. It also adds a PixelDrawing to picture_container
 * and enables iv_claim, whose click starts DrawActivity on that file. When offline, it shows a
 * retry AlertDialog and keeps iv_claim disabled until a retry made with the network back finishes
 * the download.
 */
package com.fenlebex.pixelart.colorbynumber.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlebex.pixelart.colorbynumber.AppHost;
import com.fenlebex.pixelart.colorbynumber.R;
import com.fenlebex.pixelart.colorbynumber.customview.PixelDrawing;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * RewardDialogActivity: the daily picture downloaded, shown, and Start opens it in DrawActivity;
 * offline, the retry dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RewardDialogActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so clearing this one keeps a test's setting out of the
        // next test.
        System.clearProperty("content.server");
    }

    @Test
    public void theDailyPictureIsSavedShownAndOpened() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(ctx, RewardDialogActivity.class);
        intent.putExtra("FILE_NAME", "1.png");
        RewardDialogActivity activity = Robolectric.buildActivity(RewardDialogActivity.class, intent).setup().get();
        // idleUntil keeps running until filepath is set or 10000 ms pass; a timeout returns false
        // and fails the assertion.
        assertTrue(AppHost.idleUntil(() -> activity.filepath != null, 10000));

        // The saved name is dailypic plus FILE_NAME, so "1.png" becomes dailypic1.png in
        // app_dailypic.
        File saved = new File(ctx.getDir("dailypic", Context.MODE_PRIVATE), "dailypic1.png");
        assertEquals(saved.getAbsolutePath(), activity.filepath);
        assertTrue(saved.exists());
        LinearLayout container = activity.findViewById(R.id.picture_container);
        assertTrue(container.getChildAt(0) instanceof PixelDrawing);
        assertTrue(activity.iv_claim.isEnabled());

        activity.iv_claim.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(DrawActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(saved.getAbsolutePath(), next.getStringExtra("KEY_PICTURE"));
        // Claiming also sets the static pic_directory to "exclusive".
        assertEquals("exclusive", MyConstant.pic_directory);
    }

    @Test
    public void offlineTheRetryDialogShowsAndARetryOnlineDownloads() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ConnectivityManager network = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept for the retry; a null active network makes the device
        // look offline.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        Intent intent = new Intent(ctx, RewardDialogActivity.class);
        intent.putExtra("FILE_NAME", "1.png");
        RewardDialogActivity activity = Robolectric.buildActivity(RewardDialogActivity.class, intent).setup().get();

        // The dialog appears during setup while offline, so it is already the latest dialog when
        // setup returns.
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        assertEquals(ctx.getString(R.string.reward_miss_msg), ((TextView) retry.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.iv_claim.isEnabled());

        shadowOf(network).setActiveNetworkInfo(online);
        // With the network restored, the positive button retries. The test waits for iv_claim to
        // become enabled and then checks that the file exists.
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.idleUntil(() -> activity.iv_claim.isEnabled(), 10000));
        assertTrue(new File(activity.filepath).exists());
    }
}
