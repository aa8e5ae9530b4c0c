/*
 * Robolectric tests drive the splash and home screens through whole user flows, using a local
 * content server whose address is published in the "content.server" system property. Tests seed
 * SharedPreference values or files in the app's private directories, start the activity, and idle
 * the paused main looper. They then check started intents, the latest dialog, view visibility,
 * saved preferences and written files. Helpers locate TabFragment pages by their "folder" argument
 * and lay out their RecyclerView to reach rows. Static state that outlives one test is reset in
 * setUp, and a shadow of FirebaseMessaging records topic subscriptions so push handling can be
 * checked offline.
 */
package com.fenlebex.pixelart.colorbynumber.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenlebex.pixelart.colorbynumber.R;
import com.fenlebex.pixelart.colorbynumber.activities.click_play.ClickplayActivity;
import com.fenlebex.pixelart.colorbynumber.adapters.AdSliderAdapter;
import com.fenlebex.pixelart.colorbynumber.fragments.TabFragment;
import com.fenlebex.pixelart.colorbynumber.utils.InAppReview;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;
import com.fenlebex.pixelart.colorbynumber.utils.SharedPreference;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import server.ContentServer;

/**
 * Splash and home screen: the splash hand-over and its copies, start-up with its consent, update, review
 * and push steps, category pages and their downloads, unlock dialogs, drawer, panels, daily reward and gift, first run,
 * settings, music dialog and promo slider.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TabActivityTest.ShadowMessaging.class, instrumentedPackages = "com.google.firebase.messaging")
public class TabActivityTest {

    /** Records the topics the app subscribes to. */
    @Implements(FirebaseMessaging.class)
    public static class ShadowMessaging {
        /**
         * Static, so it is shared by every FirebaseMessaging instance and survives between tests
         * until setUp clears it; duplicates are kept, which lets the push test count one entry per
         * subscribing receiver.
         */
        static final List<String> topics = new ArrayList<>();

        @Implementation
        protected Task<Void> subscribeToTopic(String topic) {
            topics.add(topic);
            // An already completed Task with a null result, so any listener the app adds runs
            // without a network round trip.
            return Tasks.forResult(null);
        }
    }

    /**
     * Both fields are reassigned in setUp before each test; prefs writes to the same store the
     * activity reads, as the assertions on saved settings show.
     */
    private Context ctx;
    private SharedPreference prefs;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        prefs = new SharedPreference();
        // No age dialog, so start-up runs the daily reward directly.
        prefs.saveSettingFirstTime(ctx, false);
        // Starts the local content server and publishes the address it returns; the download tests
        // depend on it, and the failed-download test overrides it with an unreachable address.
        System.setProperty("content.server", ContentServer.start());
        // Every media source reports a 1000 ms duration and no preparation delay; without a
        // provider, the shadow rejects data sources it has no info for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // These statics are not reset by Robolectric between tests, so each test starts from the
        // same values whatever ran before it.
        MyConstant.showNewApp = true;
        InAppReview.isShown = false;
        ShadowMessaging.topics.clear();
    }

    @After
    public void tearDown() {
        // Keeps this server address, or the failed-download test's override, from leaking into
        // other test classes in the same JVM.
        System.clearProperty("content.server");
    }

    private TabActivity start() {
        // The same category extra the splash puts on its hand-over intent, so these starts match a
        // real launch.
        Intent intent = new Intent(ctx, TabActivity.class).putExtra(MyConstant.KEY_CATEGORY, MyConstant.CAT_LIBRARY);
        return start(intent);
    }

    private TabActivity start(Intent intent) {
        // setup() runs create, start, post-create, resume and makes the window visible before
        // settle() flushes posted work.
        TabActivity activity = Robolectric.buildActivity(TabActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private void settle() {
        // Advances the paused looper clock by 300 ms and runs only tasks due in that window;
        // anything delayed longer stays queued, which is why some tests idle 800 or 1100 ms
        // themselves.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    // Idles the main looper until the condition holds (network replies arrive from worker threads).
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 50 ms real sleep plus 50 ms of looper time, about 5 s in all; it
        // returns quietly on timeout, so the assertions that follow catch a condition that never
        // held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private Intent next(Activity activity) {
        // Removes the intent from the queue, so successive calls return successive launches; it
        // gives null when nothing was started, and assertOpens would then fail with a
        // NullPointerException.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertOpens(Activity activity, Class<?> screen) {
        // Compares class names only; extras and flags are checked separately where they matter.
        assertEquals(screen.getName(), next(activity).getComponent().getClassName());
    }

    private File file(String dir, String name) {
        // Context.getDir creates the directory if needed, so the test can seed files before the
        // activity runs.
        return new File(ctx.getDir(dir, Context.MODE_PRIVATE), name);
    }

    private Dialog dialog() {
        // Still returns the last dialog after it is dismissed, so tests use isShowing or
        // assertSame to tell a new dialog from an old one.
        return ShadowDialog.getLatestDialog();
    }

    private int logs(String tag, String message) {
        // Counts exact message matches only; for example, two "canRequestAds" lines under the tag
        // give 2, while a longer message containing that text counts 0.
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            n += item.msg.equals(message) ? 1 : 0;
        return n;
    }

    private TabFragment page(TabActivity activity, String folder) {
        // Only fragments already added to the manager are searched, so a page that has not been
        // created yet yields null; the shapes check selects its tab first for that reason.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabFragment && folder.equals(f.getArguments().getString("folder")))
                return (TabFragment) f;
        }
        return null;
    }

    // The laid-out row of the page's list at the given adapter position.
    private View row(TabFragment page, int position) {
        RecyclerView list = page.recyclerView;
        // A fixed 1080 x 4000 exact size makes the list bind as many rows as fit; a position laid
        // out below 4000 px has no child view and the helper returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Children are matched by adapter position, because the child index differs from the
        // position once the list scrolls or recycles.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAdapterPosition(list.getChildAt(i)) == position)
                return list.getChildAt(i);
        }
        return null;
    }

    private View cell(TabFragment page, String name) {
        // Relies on imageList order matching adapter positions, and compares file names only, so
        // "exclusive1.png" matches whatever directory it was written to.
        for (int i = 0; i < page.imageList.size(); i++) {
            if (new File(page.imageList.get(i)).getName().equals(name))
                return row(page, i);
        }
        return null;
    }

    // Taps the lock of a row, then "watch video" in the unlock dialog, and lets the rewarded ad run.
    private void unlockByVideo(View row) {
        row.findViewById(R.id.lock).performClick();
        dialog().findViewById(R.id.watch_vdo).performClick();
        // After this, the next started activity is what the unlocked item opens, which the callers
        // check.
        settle();
    }

    private void savePng(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a decodable 4 x 4 PNG; only its presence and validity matter to the tests
            // that seed it.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private String asset(String name) throws Exception {
        try (InputStream in = ctx.getAssets().open(name)) {
            // The "\A" delimiter makes the whole stream one token, so next() returns the entire
            // asset; an empty asset would throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    // The program's start: the splash, then the screen it opens when its animation ends.
    private SplashScreenActivity splash() throws InterruptedException {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent queued for the test to read; both thread
        // fields being null again is taken as the copy work having finished, so the file checks
        // that follow see every copy.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null && splash.thread == null && splash.thread2 == null);
        return splash;
    }

    @Test
    public void splash_copiesTheBundledPicturesAndOpensTheLibraryWhenItsAnimationEnds() throws Exception {
        SplashScreenActivity splash = splash();
        Intent next = next(splash);
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MyConstant.CAT_LIBRARY, next.getStringExtra(MyConstant.KEY_CATEGORY));
        assertTrue(splash.isFinishing());
        // One splash launch in a fresh store counts as one session.
        assertEquals(1, prefs.getSessionCount(ctx));
        // Every bundled picture is copied here, each write waiting for the one before, and every shape mapping.
        for (int i = 0; i < MyConstant.img_col_by_shape.length; i++) {
            String json = new String(Files.readAllBytes(file("shapes", "shapes" + i + ".json").toPath()), "UTF-8");
            assertEquals(asset("ColByShape/" + i + ".json"), json);
        }
        // Folders and picture arrays are paired by index, and each copy is named folder plus index
        // plus ".png".
        String[] folders = {"exclusive", "princess", "love", "hungry", "cute", "shapes"};
        int[][] pictures = {MyConstant.img_exclusive, MyConstant.img_princess, MyConstant.img_love, MyConstant.img_hungry,
                MyConstant.img_cute, MyConstant.img_col_by_shape};
        for (int f = 0; f < folders.length; f++) {
            for (int i = 0; i < pictures[f].length; i++)
                assertTrue(folders[f] + i, file(folders[f], folders[f] + i + ".png").exists());
        }
        // Story pictures go four to a directory: i = 5 lands in story1 as 1.png, and i = 8 in
        // story2 as 0.png.
        for (int i = 0; i < MyConstant.img_story.length; i++)
            assertTrue(new File(file("story", "story" + i / 4), i % 4 + ".png").exists());
        // Starting the home screen with the splash's own intent shows both panels start hidden on
        // the real launch path.
        TabActivity home = start(next);
        assertEquals(View.GONE, home.l_reward.getVisibility());
        assertEquals(View.GONE, home.l_setting.getVisibility());
    }

    @Test
    public void startUp_showsBuiltInAndServerCategoriesAndRunsConsentUpdateReviewAndPush() throws Exception {
        // A stored count of 1 makes this start the second launch referred to below.
        prefs.saveCountRate(ctx, 1);
        // Reset so the update check runs in this test; the last assertion shows a second start in
        // the same process skips it.
        MyConstant.updateChecked = false;
        NotificationManager notifications = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted first so that clearing on resume can be observed.
        notifications.notify(1, new Notification.Builder(ctx, "push").setSmallIcon(R.drawable.exclusive).build());
        TabActivity activity = start();

        assertEquals(View.GONE, activity.l_reward.getVisibility());
        assertEquals(View.GONE, activity.l_setting.getVisibility());
        assertTrue(file("exclusive", "exclusive0.png").exists());
        // Built-in categories fill indices 0 to 6, and server categories are appended after them.
        assertEquals("exclusive", TabActivity.catagoryList.get(0).getFolder());
        assertEquals("cute", TabActivity.catagoryList.get(6).getFolder());
        // Consent: the update succeeded (TabActivityCallback -> consent form step) and no form was needed, so ads may start.
        assertTrue(MyConstant.canShowAd);
        assertEquals(2, logs("TabActivity", "canRequestAds"));
        // Update check (TabActivityCallback -> onUpdateInfoReady): none available.
        assertNotNull(activity.appUpdateManager);
        assertEquals(1, logs("TabActivity", "checkforUpdate: Update Not Available"));
        // The second launch asks for the in-app review; the flow runs through BoundTaskCallback and TaskCallbackDispatcher.
        assertTrue(InAppReview.isShown);
        assertEquals(1, logs("IN_APP_REVIEW", "review flow completed: true"));
        // Notifications are cleared on resume.
        assertEquals(0, shadowOf(notifications).size());

        // folders.txt names two server categories; their icons arrive and they become tabs.
        waitFor(() -> activity.tab.getTabCount() == 9);
        assertEquals(9, activity.tab.getTabCount());
        assertEquals(9, activity.tabAdapter.getItemCount());
        // The two server categories may land in either order, so both are accepted.
        String server = TabActivity.catagoryList.get(7).getFolder() + "," + TabActivity.catagoryList.get(8).getFolder();
        assertTrue(server.equals("animals,flowers") || server.equals("flowers,animals"));
        // The mediator's strategy (BoundTaskCallback) gives every tab its icon view.
        for (int i = 0; i < 9; i++)
            assertNotNull(activity.tab.getTabAt(i).getCustomView().findViewById(R.id.icon));

        // Push: Android creates the manifest's messaging service and Firebase hands it a new token; the home
        // screen's receiver then subscribes to the "global" topic.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(ctx.getPackageName());
        // The service class is found through the manifest's MESSAGING_EVENT filter rather than
        // named in the test.
        String service = ctx.getPackageManager().resolveService(event, 0).serviceInfo.name;
        FirebaseMessagingService push = (FirebaseMessagingService) Robolectric.buildService(
                Class.forName(service).asSubclass(Service.class), event).create().get();
        push.onNewToken("token");
        settle();
        assertTrue(ShadowMessaging.topics.contains("global"));
        // Paused and resumed, the screen still hears each token once (the count holds every open home screen).
        int receivers = ShadowMessaging.topics.size();
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        // Cleared so only subscriptions caused by the second token are counted against the earlier
        // total.
        ShadowMessaging.topics.clear();
        push.onNewToken("token");
        settle();
        assertEquals(receivers, ShadowMessaging.topics.size());
        // A received message goes out on the same local broadcast channel, with its text.
        List<String> messages = new ArrayList<>();
        // A second receiver on the same local broadcast manager captures what the service sends
        // under "pushNotification".
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                messages.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("pushNotification"));
        Bundle data = new Bundle();
        data.putString("message", "New pictures");
        // RemoteMessage built from a Bundle carries "message" as a data entry, as a delivered push
        // would.
        push.onMessageReceived(new RemoteMessage(data));
        settle();
        assertEquals(List.of("New pictures"), messages);

        // The update check runs once per process.
        assertNull(start().appUpdateManager);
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
        Dialog dialog = dialog();
        assertNotNull(dialog.findViewById(R.id.watch_vdo));
        // Dismissing and settling closes the unlock dialog before the next cell is tapped.
        dialog.dismiss();
        settle();

        View open = cell(exclusive, "exclusive0.png");
        assertEquals(View.GONE, open.findViewById(R.id.lock).getVisibility());
        // The same 1.1 s of looper time separates taps in the drawer test.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        open.findViewById(R.id.container).performClick();
        Intent next = next(activity);
        assertEquals(DrawActivity.class.getName(), next.getComponent().getClassName());
        // The picture path, a true KEY_ACTIVITY flag and the static directory are all set before
        // the drawing screen opens.
        assertTrue(next.getStringExtra("KEY_PICTURE").endsWith("exclusive0.png"));
        assertTrue(next.getBooleanExtra("KEY_ACTIVITY", false));
        assertEquals("exclusive", MyConstant.pic_directory);
    }

    @Test
    public void morePictures_downloadIntoTheirPagesAndLockedOnesOpenAfterARewardedVideo() throws Exception {
        // An earlier launch downloaded only the first part of story1.
        File story1 = file("story", "story1");
        // Only part 0 exists, so story1 starts incomplete and its other three parts must come from
        // the server.
        story1.mkdirs();
        savePng(new File(story1, "0.png"));
        // Going through the splash copies the bundled pictures first, so the downloads extend
        // them.
        TabActivity activity = start(next(splash()));
        // exclusive/0.txt says 1: pictures 3 and 4 follow the 3 bundled ones.
        TabFragment exclusive = page(activity, "exclusive");
        // 3 bundled plus 2 downloaded pictures give 5 entries.
        waitFor(() -> exclusive.imageList.size() == 5);
        assertTrue(file("exclusive", "exclusive3.png").exists());
        assertTrue(exclusive.imageList.contains(file("exclusive", "exclusive4.png").getAbsolutePath()));
        // lock_type1 holds 4: a rewarded video opens it.
        unlockByVideo(cell(exclusive, "exclusive4.png"));
        Intent draw = next(activity);
        assertEquals(DrawActivity.class.getName(), draw.getComponent().getClassName());
        assertEquals(file("exclusive", "exclusive4.png").getAbsolutePath(), draw.getStringExtra("KEY_PICTURE"));

        // story/0.txt says 0: story1 follows the bundled story0 with its 4 parts; it is locked. It is listed
        // once, when its missing parts have arrived.
        TabFragment story = page(activity, "story");
        waitFor(() -> new File(story1, "3.png").exists() && new File(story1, "1.png").exists() && new File(story1, "2.png").exists());
        settle();
        assertEquals(2, story.storyList.size());
        // The story list order is not fixed, so the index of story1 is looked up.
        int s = story.storyList.get(0).getDir().equals(story1.getAbsolutePath()) ? 0 : 1;
        row(story, s).findViewById(R.id.lock).performClick();
        // The subscribe button of the unlock dialog opens the purchase screen; the video path is
        // then tried on the same row.
        dialog().findViewById(R.id.subscribe).performClick();
        assertOpens(activity, InAppPurchaseActivity.class);
        unlockByVideo(row(story, s));
        Intent play = next(activity);
        assertEquals(StoryPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(story1, "0.png").getAbsolutePath(), play.getStringExtra("KEY_PICTURE"));
        assertEquals(story1.getAbsolutePath(), play.getStringExtra("KEY_DIRECTORY"));
        // A story opens at its first part, index 0.
        assertEquals(0, play.getIntExtra("KEY_STORY_PART", -1));

        // shapes/0.txt says 0: shapes2 (picture and mapping) follows the 2 bundled ones.
        activity.tab.getTabAt(2).select();
        settle();
        TabFragment shapes = page(activity, "shapes");
        waitFor(() -> shapes.colByShapeList.size() == 3);
        assertTrue(file("shapes", "shapes2.json").exists());
        int locked = 0;
        // Finds the row of shapes1, the locked shape; it would run past the list end if shapes1
        // were missing.
        while (!shapes.colByShapeList.get(locked).getPicture().endsWith("shapes1.png"))
            locked++;
        unlockByVideo(row(shapes, locked));
        Intent game = next(activity);
        assertEquals(ColorByShapeActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(shapes.colByShapeList.get(locked).getShapeMapping().toString(), game.getStringExtra("KEY_SHAPE_MAPPING"));
        // Opening the shape game also finishes the home screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawer_opensTheMakerAndClickPlayScreens() throws Exception {
        TabActivity activity = start();
        // 800 ms of looper time lets the drawer finish opening before its buttons are tapped.
        activity.iv_plus.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(View.VISIBLE, activity.lay_drawer.getVisibility());

        activity.camera_lottie.performClick();
        // Camera and gallery both go to ClickplayActivity and differ only in KEY_TYPE.
        assertEquals("camera", next(activity).getStringExtra(MyConstant.KEY_TYPE));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        activity.gallery_lottie.performClick();
        Intent gallery = next(activity);
        assertEquals(ClickplayActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("gallery", gallery.getStringExtra(MyConstant.KEY_TYPE));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        activity.maker_lottie.performClick();
        Intent maker = next(activity);
        assertEquals(PixelArtMakerActivity.class.getName(), maker.getComponent().getClassName());
        // An empty KEY_PICTURE starts the maker with a blank picture.
        assertEquals("", maker.getStringExtra("KEY_PICTURE"));
        assertTrue(maker.getBooleanExtra("KEY_ACTIVITY", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void panels_giftRewardSettingsMyWorkAndQuit() throws Exception {
        // Seeds the first daily picture, which the reward list below shows.
        savePng(file("dailypic", "dailypic0.png"));
        TabActivity activity = start();
        // dailypic/0.txt says 3 > the unlocked index 1, so the gift shows; its tap fetches daily picture 1.
        waitFor(() -> activity.dailyReward.getVisibility() == View.VISIBLE);
        activity.dailyReward.performClick();
        // The gift hides after the tap but keeps its layout space, being INVISIBLE rather than
        // GONE.
        assertEquals(View.INVISIBLE, activity.dailyReward.getVisibility());
        Intent gift = next(activity);
        assertEquals(RewardDialogActivity.class.getName(), gift.getComponent().getClassName());
        assertEquals("1.png", gift.getStringExtra("FILE_NAME"));

        activity.iv_reward.performClick();
        assertEquals(View.VISIBLE, activity.l_reward.getVisibility());
        // One reward item, so the empty-state text stays hidden.
        assertEquals(1, activity.reward_recyclerView.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.tv_empty.getVisibility());
        // Opening settings hides the reward panel, so only one panel shows at a time.
        activity.iv_settings.performClick();
        assertEquals(View.GONE, activity.l_reward.getVisibility());
        assertEquals(View.VISIBLE, activity.l_setting.getVisibility());
        // Back closes an open panel before anything else.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.l_setting.getVisibility());

        // With no panel open, back asks to quit; "no" just dismisses the dialog.
        activity.onBackPressed();
        dialog().findViewById(R.id.no).performClick();
        assertFalse(dialog().isShowing());
        activity.iv_myWork.performClick();
        Intent gallery = next(activity);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(0, gallery.getIntExtra("DATA", -1));
        activity.onBackPressed();
        // "yes" sends the user to the home screen and finishes the activity.
        dialog().findViewById(R.id.yes).performClick();
        assertTrue(next(activity).hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dailyReward_aNewDayFillsTheStreakOrGivesSubscribers500() throws Exception {
        // The same dd/MM/yyyy format the app stores, dated one day back so this start counts as a
        // new day.
        String yesterday = new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() - 86400000L));
        prefs.saveDate(ctx, yesterday);
        prefs.saveCount(ctx, 2);
        prefs.saveBucketFIllCount(ctx, 1);
        TabActivity activity = start();
        // Third day in a row: +20 fills, the next daily picture unlocked, and the booster dialog.
        assertEquals(3, prefs.getcount(ctx));
        assertEquals(21, prefs.getBucketFIllCount(ctx));
        assertEquals(2, prefs.getRewadUnlocked(ctx));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), prefs.getDate(ctx));
        assertTrue(dialog().isShowing());
        assertNotNull(dialog().findViewById(R.id.bucket3));
        // dailypic/0.txt says 3 > 2: the gift offers the second daily picture.
        waitFor(() -> activity.dailyReward.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.dailyReward.getVisibility());
        activity.dailyReward.performClick();
        assertEquals("2.png", next(activity).getStringExtra("FILE_NAME"));

        // The date is set back again so a second start in the same process is another new day, now
        // for a subscriber.
        prefs.saveDate(ctx, yesterday);
        prefs.saveIsSubscribed(ctx, true);
        start();
        // The fill count becomes exactly 500, not 21 plus a bonus, and the unlocked index rises to
        // 3.
        assertEquals(500, prefs.getBucketFIllCount(ctx));
        assertEquals(3, prefs.getRewadUnlocked(ctx));
        assertNotNull(dialog().findViewById(R.id.bucket));
    }

    @Test
    public void firstRun_ageDialogThenTheFirstRewardAndThePermissionRequest() throws Exception {
        prefs.saveSettingFirstTime(ctx, true);
        TabActivity activity = start();
        Dialog age = dialog();
        Spinner years = age.findViewById(R.id.dateSpinner);
        View confirm = age.findViewById(R.id.dialogbtn_yes);
        // The confirm button stays hidden until a year is chosen; selecting position 3 and
        // settling lets the selection listener show it.
        assertEquals(View.INVISIBLE, confirm.getVisibility());
        years.setSelection(3);
        settle();
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        // The saved age is the spinner item itself.
        assertEquals(years.getItemAtPosition(3), prefs.getAge(ctx));
        assertFalse(prefs.getSettingFirstTime(ctx));

        // A new user gets 5 fills and the booster dialog; closing it asks for camera and storage.
        assertEquals(5, prefs.getBucketFIllCount(ctx));
        dialog().findViewById(R.id.close).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Camera is the first of the requested permissions.
        assertEquals(111, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // Both granted: no new dialog, and the "never" flag stays false.
        Dialog booster = dialog();
        int granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(111, request.requestedPermissions, new int[]{granted, granted});
        // The latest dialog is still the booster, so the grant opened nothing new.
        assertSame(booster, dialog());
        assertFalse(prefs.getStoragePermissionNever(ctx));

        // Denied with a rationale: the explanation dialog asks again.
        for (String permission : request.requestedPermissions)
            shadowOf(ctx.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        int denied = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(111, request.requestedPermissions, new int[]{denied, denied});
        Dialog rationale = dialog();
        assertEquals(ctx.getString(R.string.permission_denied_1), ((TextView) rationale.findViewById(R.id.msg)).getText().toString());
        rationale.findViewById(R.id.next).performClick();
        // Tapping next in the explanation dialog issues a fresh permission request.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());

        // Denied for good: the "never" flag is saved and no dialog shows.
        for (String permission : request.requestedPermissions)
            shadowOf(ctx.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        activity.onRequestPermissionsResult(111, request.requestedPermissions, new int[]{denied, denied});
        // No new dialog appears, so the latest one is still the explanation dialog.
        assertSame(rationale, dialog());
        assertTrue(prefs.getStoragePermissionNever(ctx));
    }

    @Test
    public void settings_switchesAreSavedAndButtonsOpenTheirScreens() throws Exception {
        prefs.saveSettingMusic(ctx, true);
        prefs.saveSettingEffect(ctx, true);
        TabActivity activity = start();
        activity.iv_settings.performClick();
        // One tap on each of the four switches leaves all four settings false.
        activity.sw_music.performClick();
        activity.sw_sound.performClick();
        activity.sw_auto_next.performClick();
        assertFalse(prefs.getSettingMusic(ctx));
        assertFalse(prefs.getSettingEffect(ctx));
        assertFalse(prefs.getSettingSound(ctx));
        assertFalse(prefs.getSettingAutoNext(ctx));

        activity.iv_share.performClick();
        Intent share = next(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text ends with this package's id, so it always points at the running app.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + ctx.getPackageName()));
        activity.iv_buy.performClick();
        assertOpens(activity, InAppPurchaseActivity.class);
        activity.iv_rate.performClick();
        // The rate button opens the store page through the market scheme.
        assertEquals("market://details?id=" + ctx.getPackageName(), next(activity).getDataString());
        activity.iv_fb.performClick();
        // The URL is compared with the activity's own constant.
        assertEquals(TabActivity.FACEBOOK_URL, next(activity).getDataString());
        activity.iv_insta.performClick();
        assertEquals(Intent.ACTION_VIEW, next(activity).getAction());
        activity.iv_moreApps.performClick();
        assertTrue(next(activity).getDataString().startsWith("https://play.google.com/store/apps/developer"));
        activity.iv_tutorial.performClick();
        // The tutorial opens as a dialog with a close button.
        assertNotNull(dialog().findViewById(R.id.close));
    }

    @Test
    public void musicDialog_downloadsTracksThenChoosesThemAndSavesVolumesAndSwitches() throws Exception {
        TabActivity activity = start();
        // Unchecked first, so the click turns music on, which also turns effects on and opens the
        // music dialog.
        activity.sw_music.setChecked(false);
        activity.sw_music.performClick();
        assertTrue(prefs.getSettingMusic(ctx) && prefs.getSettingEffect(ctx));
        Dialog dialog = dialog();
        FrameLayout music1 = dialog.findViewById(R.id.music1);
        FrameLayout effect2 = dialog.findViewById(R.id.effect2);

        // Not a subscriber: the effect downloads after a rewarded video.
        effect2.performClick();
        waitFor(() -> file("effects", "Birds.ogg").exists());
        assertTrue(file("effects", "Birds.ogg").exists());
        // Child 1 of a tile is its download badge, hidden once the file exists.
        assertEquals(View.INVISIBLE, effect2.getChildAt(1).getVisibility());
        // A subscriber downloads the track directly.
        prefs.saveIsSubscribed(ctx, true);
        music1.performClick();
        waitFor(() -> file("main", "Heavenly.mp3").exists());
        assertTrue(file("main", "Heavenly.mp3").exists());

        // Downloaded, they are chosen.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        music1.performClick();
        effect2.performClick();
        // Index 1 is the second tile of each row; index 0 is the first.
        assertEquals(1, prefs.getMainMusicIndex(ctx));
        assertEquals(1, prefs.getMainEffectIndex(ctx));
        assertEquals("Heavenly", ((TextView) dialog.findViewById(R.id.txt_music)).getText().toString());
        assertEquals("Birds", ((TextView) dialog.findViewById(R.id.txt_effect)).getText().toString());
        // Thin Places (tile 8), then Soft Piano: only Soft Piano's tile stays highlighted.
        Files.write(file("main", "Thin_Places.mp3").toPath(), new byte[1]);
        FrameLayout music8 = dialog.findViewById(R.id.music8);
        music8.performClick();
        // Choosing a tile highlights it, and choosing another clears the first.
        assertNotNull(music8.getBackground());
        dialog.findViewById(R.id.music0).performClick();
        assertEquals(0, prefs.getMainMusicIndex(ctx));
        assertNull(music8.getBackground());
        ((SeekBar) dialog.findViewById(R.id.vol_main)).setProgress(3);
        ((SeekBar) dialog.findViewById(R.id.vol_effect)).setProgress(7);
        // Seek bar progress is saved as the volume value without scaling: 3 and 7.
        assertEquals(3, prefs.getVolMusic(ctx));
        assertEquals(7, prefs.getVolEffect(ctx));
        ((CheckBox) dialog.findViewById(R.id.sw_music)).performClick();
        // The dialog's own music switch turns music off and shows "None" as the track.
        assertFalse(prefs.getSettingMusic(ctx));
        assertEquals("None", ((TextView) dialog.findViewById(R.id.txt_music)).getText().toString());
    }

    @Test
    public void slider_slidesDoTheirActions() {
        TabActivity activity = start();
        // The slider shows on a normal start.
        assertEquals(View.VISIBLE, activity.slideLay.getVisibility());
        ViewPager pager = activity.findViewById(R.id.view_pager);
        AdSliderAdapter adapter = (AdSliderAdapter) pager.getAdapter();
        int count = adapter.getCount();
        // Built-in slides come last: premium, more apps, share, daily reward.
        FrameLayout host = new FrameLayout(activity);
        // instantiateItem builds a slide in a detached host, so its click handler can be run
        // without paging.
        View daily = (View) adapter.instantiateItem(host, count - 1);
        daily.findViewById(R.id.slide_image).performClick();
        assertEquals(View.VISIBLE, activity.l_reward.getVisibility());

        // count - 4 is the first of the four built-in slides, the premium one.
        View premium = (View) adapter.instantiateItem(host, count - 4);
        premium.findViewById(R.id.slide_image).performClick();
        assertOpens(activity, InAppPurchaseActivity.class);
    }

    @Test
    public void musicDialog_failedDownloadKeepsTheDownloadBadge() throws Exception {
        // Nothing listens here, so the download fails.
        System.setProperty("content.server", "http://localhost:1");
        TabActivity activity = start();
        // A subscriber taps straight to the download, with no rewarded video in between.
        prefs.saveIsSubscribed(ctx, true);
        prefs.saveSettingMusic(ctx, false);
        activity.sw_music.setChecked(false);
        activity.sw_music.performClick();
        Dialog dialog = dialog();
        FrameLayout music1 = dialog.findViewById(R.id.music1);
        // Child 1 is the download badge and child 2 the progress spinner.
        View badge = music1.getChildAt(1);
        View progress = music1.getChildAt(2);
        assertEquals(View.VISIBLE, badge.getVisibility());

        music1.performClick();
        // The progress spinner shows as soon as the download starts.
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> progress.getVisibility() != View.VISIBLE);

        // After the failure the spinner hides again and the badge stays, so the track can be
        // retried.
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertTrue(!file("main", "Heavenly.mp3").exists());
    }
}
