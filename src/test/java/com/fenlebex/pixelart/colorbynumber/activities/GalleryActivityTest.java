/*
 * Robolectric tests for GalleryActivity. Each test writes solid-colour PNGs into the private
 * directories the pages list (creator, gallery, exclusive, progress, love), opens the activity on
 * a tab chosen by the "DATA" extra, and finds the GalleryFragment for that page by its "type"
 * argument. It then clicks items, dialogs and buttons and checks the started intents, the files on
 * disk, the adapters and the database. settle only idles the main looper for 200 ms, so every step
 * finishes on the main thread.
 */
package com.fenlebex.pixelart.colorbynumber.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.fenlebex.pixelart.colorbynumber.AppHost;
import com.fenlebex.pixelart.colorbynumber.R;
import com.fenlebex.pixelart.colorbynumber.activities.click_play.ClickplayActivity;
import com.fenlebex.pixelart.colorbynumber.adapters.MyWorkAdapter;
import com.fenlebex.pixelart.colorbynumber.fragments.GalleryFragment;
import com.fenlebex.pixelart.colorbynumber.utils.DataBaseHelper;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The gallery: four tabs over the progress, creator, gallery and favourite pictures,
 * opening, sharing and deleting them, and the bottom bar and drawer launchers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {

    /**
     * Application context, used for private directories, intents, the content resolver and
     * DataBaseHelper.
     */
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
    }

    /**
     * Writes a 10 x 10 picture of a single colour into the named private directory and returns the
     * File, so tests can check its existence and compare paths.
     */
    private File png(String folder, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(ctx.getDir(folder, Context.MODE_PRIVATE), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private GalleryActivity start(int tab) {
        Intent intent = new Intent(ctx, GalleryActivity.class);
        // The "DATA" extra chooses the tab that opens first; start(1) makes both the TabLayout and
        // the ViewPager2 report position 1.
        intent.putExtra("DATA", tab);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private void settle() {
        // A fixed 200 ms idle on the main looper lets pages bind and dialogs close.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private GalleryFragment page(GalleryActivity activity, String type) {
        // Pages live in the fragment manager rather than in a field, so a page is found by its
        // "type" argument. Only pages the manager already holds can be returned; otherwise the
        // lookup throws.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof GalleryFragment && type.equals(f.getArguments().getString("type"))) {
                return (GalleryFragment) f;
            }
        }
        throw new AssertionError("no page " + type);
    }

    @Test
    public void fourTabsAndTheCreatedPageReopensAPictureInTheMaker() throws Exception {
        // A single file in "creator" gives the Created page one item.
        File created = png("creator", "101010", Color.RED);
        GalleryActivity activity = start(1);

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertNotNull(tabs.getTabAt(0).getCustomView());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.tab_pager)).getCurrentItem());

        GalleryFragment page = page(activity, "Created");
        assertEquals(1, page.recyclerView.getAdapter().getItemCount());
        // A created picture opens in PixelArtMakerActivity with its absolute path as KEY_PICTURE.
        page.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.picture).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PixelArtMakerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(created.getAbsolutePath(), next.getStringExtra("KEY_PICTURE"));
    }

    @Test
    public void aCreationIsDeletedThroughTheDeleteDialog() throws Exception {
        File created = png("creator", "111", Color.GREEN);
        GalleryActivity activity = start(1);
        GalleryFragment page = page(activity, "Created");
        page.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with yes deletes the file, closes the dialog and empties the adapter. Once
        // the list is empty, the empty-state text becomes visible.
        dialog.findViewById(R.id.yes).performClick();
        settle();

        assertFalse(created.exists());
        assertFalse(dialog.isShowing());
        assertEquals(0, page.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page.tv_empty.getVisibility());
    }

    @Test
    public void aSavedPictureOpensInTheViewerIsSharedAndDeletedThere() throws Exception {
        AppHost.resetFileProvider();
        // A single file in "gallery" gives the Gallery page, tab 2, one item.
        File saved = png("gallery", "2045_101010.jpg", Color.BLUE);
        GalleryActivity activity = start(2);
        GalleryFragment page = page(activity, "Gallery");
        page.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.picture).performClick();

        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        viewer.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share starts a chooser, and the actual ACTION_SEND intent is carried inside it as
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.fenlebex.pixelart.colorbynumber.fileprovider/shared_images/image.png", uri.toString());
        // Decoding the stream through the content resolver checks that the shared file holds the
        // blue picture's pixels.
        Bitmap shared = BitmapFactory.decodeStream(ctx.getContentResolver().openInputStream(uri));
        assertEquals(Color.BLUE, shared.getPixel(5, 5));

        // The viewer's own delete button removes the file, closes the viewer and empties the page.
        viewer.findViewById(R.id.delete).performClick();
        settle();

        assertFalse(saved.exists());
        assertFalse(viewer.isShowing());
        assertEquals(0, page.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void myWorkListsProgressAndFavoritesListTheDatabase() throws Exception {
        // The picture plus a matching "pr_" progress file puts it in My work. The database row
        // inserted next makes it the only favourite.
        File picture = png("exclusive", "exclusive7.png", Color.YELLOW);
        png("progress", "pr_exclusive7.png", Color.YELLOW);
        new DataBaseHelper(ctx).insertData(picture.getAbsolutePath(), picture.getName());
        // love1 is hidden on its page (love: sequence type 2, hidden_type3), so in My work too.
        File love = png("love", "love1.png", Color.RED);
        png("progress", "pr_love1.png", Color.RED);

        // The program's path: the home screen lists the categories, its my work button opens the gallery.
        AppHost.start();
        Intent home = new Intent(ctx, TabActivity.class).putExtra(MyConstant.KEY_CATEGORY, MyConstant.CAT_LIBRARY);
        // Opened on the library category, the same way back from DrawActivity leads here.
        TabActivity tab = Robolectric.buildActivity(TabActivity.class, home).setup().get();
        System.clearProperty("content.server");
        // The my work button starts GalleryActivity, which is built from that very intent.
        tab.iv_myWork.performClick();
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        settle();
        GalleryFragment work = page(activity, "My_work");
        assertTrue(work.recyclerView.getAdapter() instanceof MyWorkAdapter);
        // Two items: exclusive7 and love1, each listed because it has a progress file.
        assertEquals(2, work.recyclerView.getAdapter().getItemCount());
        assertTrue(GalleryFragment.catagoryList.size() >= 8);
        // One cell carries the hidden badge over its picture and progress: love1's, which opens hidden.
        int hidden = 0;
        for (int i = 0; i < 2; i++) {
            ViewGroup cell = work.recyclerView.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.container);
            // A cell whose container has three children carries the hidden badge. Clicking it must
            // open love1 with KEY_HIDDEN set, and exactly one cell may match.
            if (cell.getChildCount() == 3) {
                hidden++;
                cell.performClick();
                Intent open = shadowOf(activity).getNextStartedActivity();
                assertEquals(love.getAbsolutePath(), open.getStringExtra("KEY_PICTURE"));
                assertTrue(open.getBooleanExtra("KEY_HIDDEN", false));
            }
        }
        assertEquals(1, hidden);

        // Tab 3 is the Favorite page. It is selected by hand, and settle lets its fragment be
        // created before page() looks for it.
        tabs(activity).selectTab(tabs(activity).getTabAt(3));
        settle();
        GalleryFragment favorites = page(activity, "Favorite");
        assertEquals(1, favorites.recyclerView.getAdapter().getItemCount());
        favorites.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.picture).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(picture.getAbsolutePath(), next.getStringExtra("KEY_PICTURE"));
        // KEY_TAB 3 is what DrawActivity later returns as "DATA", so back from drawing reopens the
        // favourites tab.
        assertEquals(3, next.getIntExtra("KEY_TAB", 0));
    }

    @Test
    public void leavingReleasesBothPlayers() {
        // Every data source gets a 1000 ms duration, so the MediaPlayer shadow can prepare the
        // players.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, new Intent(ctx, GalleryActivity.class)).setup();
        GalleryActivity activity = controller.get();
        // The library click comes before teardown; then pause, stop and destroy must leave both
        // players in END, the state Robolectric's MediaPlayer shadow reports after release().
        activity.findViewById(R.id.library).performClick();
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mPlayer1).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mPlayer2).getState());
    }

    private TabLayout tabs(GalleryActivity activity) {
        return activity.findViewById(R.id.tabs);
    }

    @Test
    public void theDrawerStartsTheCameraPlayAndTheMakerAndTheBarOpensTheLibrary() {
        GalleryActivity activity = start(0);
        // The plus button shows the drawer, whose camera item starts ClickplayActivity with
        // KEY_TYPE "camera".
        activity.findViewById(R.id.plus).performClick();
        settle();
        assertEquals(View.VISIBLE, activity.lay_drawer.getVisibility());
        activity.findViewById(R.id.camera_lottie).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClickplayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("camera", next.getStringExtra(MyConstant.KEY_TYPE));

        // A new activity is started because the first one has already launched an activity.
        GalleryActivity maker = start(0);
        maker.findViewById(R.id.maker_lottie).performClick();
        Intent make = shadowOf(maker).getNextStartedActivity();
        assertEquals(PixelArtMakerActivity.class.getName(), make.getComponent().getClassName());
        // The maker is started with an empty KEY_PICTURE, and the gallery finishes itself.
        assertEquals("", make.getStringExtra("KEY_PICTURE"));
        assertTrue(maker.isFinishing());

        GalleryActivity other = start(0);
        // The bottom bar's library button opens TabActivity on the library category.
        other.findViewById(R.id.library).performClick();
        Intent library = shadowOf(other).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), library.getComponent().getClassName());
        assertEquals(MyConstant.CAT_LIBRARY, library.getStringExtra(MyConstant.KEY_CATEGORY));
    }
}
