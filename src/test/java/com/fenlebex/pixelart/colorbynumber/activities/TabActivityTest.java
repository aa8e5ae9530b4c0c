package com.fenlebex.pixelart.colorbynumber.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenlebex.pixelart.colorbynumber.R;
import com.fenlebex.pixelart.colorbynumber.adapters.AdSliderAdapter;
import com.fenlebex.pixelart.colorbynumber.fragments.TabFragment;
import com.fenlebex.pixelart.colorbynumber.utils.InAppReview;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;
import com.fenlebex.pixelart.colorbynumber.utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ContentServer;

/**
 * Splash and home screen (S1, H1-H3, H10-H12, H17): the splash hand-over, start-up with the built-in and server category tabs, the
 * picture grid with locks, the promo slider actions and a failed music download.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabActivityTest {

    private Context ctx;
    private SharedPreference prefs;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        prefs = new SharedPreference();
        // No age dialog, so start-up runs the daily reward directly.
        prefs.saveSettingFirstTime(ctx, false);
        System.setProperty("content.server", ContentServer.start());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MyConstant.showNewApp = true;
        InAppReview.isShown = false;
    }

    @After
    public void tearDown() {
        System.clearProperty("content.server");
    }

    private TabActivity start() {
        Intent intent = new Intent(ctx, TabActivity.class).putExtra(MyConstant.KEY_CATEGORY, MyConstant.CAT_LIBRARY);
        TabActivity activity = Robolectric.buildActivity(TabActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private void settle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    // Idles the main looper until the condition holds (network replies arrive from worker threads).
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private TabFragment page(TabActivity activity, String folder) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabFragment && folder.equals(f.getArguments().getString("folder")))
                return (TabFragment) f;
        }
        return null;
    }

    private View cell(TabFragment page, String name) {
        RecyclerView list = page.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            int position = list.getChildAdapterPosition(child);
            if (new File(page.imageList.get(position)).getName().equals(name))
                return child;
        }
        return null;
    }

    @Test
    public void splash_opensTheLibraryWhenItsAnimationEnds() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MyConstant.CAT_LIBRARY, next.getStringExtra(MyConstant.KEY_CATEGORY));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startUp_showsBuiltInAndServerCategoriesAndRunsTheReview() throws Exception {
        prefs.saveCountRate(ctx, 1);
        TabActivity activity = start();

        assertEquals(View.GONE, activity.l_reward.getVisibility());
        assertEquals(View.GONE, activity.l_setting.getVisibility());
        assertTrue(new File(ctx.getDir("exclusive", Context.MODE_PRIVATE), "exclusive0.png").exists());
        assertEquals("exclusive", TabActivity.catagoryList.get(0).getFolder());
        assertEquals("cute", TabActivity.catagoryList.get(6).getFolder());
        // Consent: the update succeeded and no form was needed, so ads may start.
        assertTrue(MyConstant.canShowAd);
        // The second launch asks for the in-app review.
        assertTrue(InAppReview.isShown);

        // folders.txt names two server categories; their icons arrive and they become tabs.
        waitFor(() -> activity.tab.getTabCount() == 9);
        assertEquals(9, activity.tab.getTabCount());
        assertEquals(9, activity.tabAdapter.getItemCount());
        String server = TabActivity.catagoryList.get(7).getFolder() + "," + TabActivity.catagoryList.get(8).getFolder();
        assertTrue(server.equals("animals,flowers") || server.equals("flowers,animals"));
    }

    @Test
    public void pictureGrid_locksTheListedPicturesAndOpensTheOthers() throws Exception {
        TabActivity activity = start();
        TabFragment exclusive = page(activity, "exclusive");
        assertNotNull(exclusive);

        // lock_type1 holds 1, so exclusive1.png is locked for a non-subscriber.
        View locked = cell(exclusive, "exclusive1.png");
        View lock = locked.findViewById(R.id.lock);
        assertEquals(View.VISIBLE, lock.getVisibility());
        lock.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.watch_vdo));
        dialog.dismiss();
        settle();

        View open = cell(exclusive, "exclusive0.png");
        assertEquals(View.GONE, open.findViewById(R.id.lock).getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        open.findViewById(R.id.container).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("KEY_PICTURE").endsWith("exclusive0.png"));
        assertTrue(next.getBooleanExtra("KEY_ACTIVITY", false));
        assertEquals("exclusive", MyConstant.pic_directory);
    }

    @Test
    public void slider_slidesDoTheirActions() {
        TabActivity activity = start();
        assertEquals(View.VISIBLE, activity.slideLay.getVisibility());
        ViewPager pager = activity.findViewById(R.id.view_pager);
        AdSliderAdapter adapter = (AdSliderAdapter) pager.getAdapter();
        int count = adapter.getCount();
        // Built-in slides come last: premium, more apps, share, daily reward.
        FrameLayout host = new FrameLayout(activity);
        View daily = (View) adapter.instantiateItem(host, count - 1);
        daily.findViewById(R.id.slide_image).performClick();
        assertEquals(View.VISIBLE, activity.l_reward.getVisibility());

        View premium = (View) adapter.instantiateItem(host, count - 4);
        premium.findViewById(R.id.slide_image).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InAppPurchaseActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void musicDialog_failedDownloadKeepsTheDownloadBadge() throws Exception {
        // Nothing listens here, so the download fails.
        System.setProperty("content.server", "http://localhost:1");
        TabActivity activity = start();
        prefs.saveIsSubscribed(ctx, true);
        prefs.saveSettingMusic(ctx, false);
        activity.sw_music.setChecked(false);
        activity.sw_music.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        FrameLayout music1 = dialog.findViewById(R.id.music1);
        View badge = music1.getChildAt(1);
        View progress = music1.getChildAt(2);
        assertEquals(View.VISIBLE, badge.getVisibility());

        music1.performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> progress.getVisibility() != View.VISIBLE);

        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertTrue(!new File(ctx.getDir("main", Context.MODE_PRIVATE), "Heavenly.mp3").exists());
    }
}
