/*
 * Plays the bundled four-part story0 through StoryPlayActivity and then StoryCompleteActivity.
 * setUp turns the tutorial off, copies the four MyConstant.img_story drawables into story/story0
 * as 0.png to 3.png, and writes a stats JSON with every part false. start opens one part, and each
 * later interaction is followed by settle. tap maps a grid cell to a screen point through the
 * board's left, top, offsets and cellWidth; paintOneCell paints the first cell of the selected
 * colour, and fillAll empties the board with buckets. Tests read stats and the pr_ progress PNGs
 * back from the story directory.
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
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.fenlebex.pixelart.colorbynumber.AppHost;
import com.fenlebex.pixelart.colorbynumber.R;
import com.fenlebex.pixelart.colorbynumber.customview.CustomView_Story;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;
import com.fenlebex.pixelart.colorbynumber.utils.MyJson;
import com.fenlebex.pixelart.colorbynumber.utils.SharedPreference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Story play and the story complete screen, on the bundled story0 (four 16 x 16
 * parts) stored as the splash screen and the story tab store it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryPlayActivityTest {

    private Context ctx;
    private File dir;
    private final SharedPreference pref = new SharedPreference();

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        pref.saveShowTutorial(ctx, false);
        dir = new File(ctx.getDir("story", Context.MODE_PRIVATE), "story0");
        dir.mkdirs();
        for (int k = 0; k < 4; k++) {
            Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), MyConstant.img_story[k]);
            FileOutputStream out = new FileOutputStream(new File(dir, k + ".png"));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        // Every statsN starts false; finishing part N sets statsN to true, which stats reads back.
        MyJson.saveData(dir.getAbsolutePath(), "{stats0 :false,stats1 :false,stats2 :false,stats3 :false}");
    }

    private StoryPlayActivity start(int part) {
        Intent intent = new Intent(ctx, StoryPlayActivity.class);
        intent.putExtra("KEY_PICTURE", new File(dir, part + ".png").getAbsolutePath());
        intent.putExtra("KEY_DIRECTORY", dir.getAbsolutePath());
        // start keeps this part number and the picture path in step, so part 2 uses dir/2.png.
        intent.putExtra("KEY_STORY_PART", part);
        StoryPlayActivity activity = Robolectric.buildActivity(StoryPlayActivity.class, intent).setup().get();
        settle(activity);
        return activity;
    }

    // Waits for the activity's checkGrid worker, then runs the main looper a little.
    private void settle(StoryPlayActivity activity) {
        AppHost.settle(() -> activity.thread);
    }

    private void selectFirstColour(StoryPlayActivity activity) {
        // The click goes to the swatch's text child rather than the item view itself.
        activity.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text).performClick();
    }

    // Taps the cell gridList[x][y].
    private void tap(StoryPlayActivity activity, int x, int y) {
        CustomView_Story board = activity.gridView;
        // A cell centre is the board origin minus the pan offset plus (index + 0.5) cells. For
        // example, left 40, offsetX 0 and cellWidth 30 put x = 3 at 40 + 3.5 × 30 = 145.
        float px = board.left - board.offsetX + (x + 0.5f) * board.cellWidth;
        float py = board.top - board.offsetY + (y + 0.5f) * board.cellWidth;
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, px, py, 0));
        settle(activity);
    }

    // Taps one cell of the selected (first) colour and returns {x, y}.
    private int[] paintOneCell(StoryPlayActivity activity) {
        // Scans x over row and y over col and taps the first cell whose target equals
        // selected_color; if no cell matches, the test fails.
        for (int x = 0; x < activity.row; x++) {
            for (int y = 0; y < activity.col; y++) {
                if (activity.gridList[x][y] == MyConstant.selected_color) {
                    tap(activity, x, y);
                    return new int[]{x, y};
                }
            }
        }
        throw new AssertionError("no cell of the selected colour");
    }

    // One bucket per colour: the first colour is picked, auto-next picks each following one.
    private void fillAll(StoryPlayActivity activity) {
        // With 5 colours, the count is set to 5 and fill is clicked 5 times, with settle after
        // each click so the next colour is selected before the next fill.
        pref.saveBucketFIllCount(ctx, activity.colorList.size());
        selectFirstColour(activity);
        for (int i = 0; i < activity.colorList.size(); i++) {
            activity.findViewById(R.id.fill).performClick();
            settle(activity);
        }
    }

    private boolean stats(int part) throws Exception {
        return new JSONObject(MyJson.getData(dir.getAbsolutePath())).getBoolean("stats" + part);
    }

    @Test
    public void aFinishedPartSavesItsStatsAndNextOpensTheNextPart() throws Exception {
        StoryPlayActivity activity = start(0);
        selectFirstColour(activity);
        int[] cell = paintOneCell(activity);
        // drawProgress keeps painted cells as pixels at (x, y), so the tapped cell now holds its
        // target colour.
        assertEquals(activity.gridList[cell[0]][cell[1]], activity.gridView.drawProgress.getPixel(cell[0], cell[1]));

        fillAll(activity);
        // Completing part 0 shows the dialog, sets only stats0 and writes pr_0.png.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(stats(0));
        assertFalse(stats(1));
        assertTrue(new File(dir, "pr_0.png").exists());

        // next keeps the same activity and loads part 1 and its 1.png.
        dialog.findViewById(R.id.next).performClick();
        settle(activity);
        assertFalse(dialog.isShowing());
        assertEquals(1, activity.story_part);
        assertEquals(new File(dir, "1.png").getAbsolutePath(), activity.file_path);
    }

    @Test
    public void afterTheLastPartTheCompleteScreenShowsTheStoryAsksForAReviewAndLeadsToTheLibrary() throws Exception {
        StoryPlayActivity activity = start(3);
        fillAll(activity);
        assertTrue(stats(3));
        // Part 3 is the last of 0 to 3, so next starts StoryCompleteActivity with the story
        // directory.
        ShadowDialog.getLatestDialog().findViewById(R.id.next).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoryCompleteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(dir.getAbsolutePath(), next.getStringExtra("KEY_DIRECTORY"));

        // Clears earlier logs so the REVIEW entry read below comes from this activity.
        ShadowLog.clear();
        StoryCompleteActivity complete = Robolectric.buildActivity(StoryCompleteActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idle();
        // Images in part1 and progress4 show the complete screen loaded the story's parts.
        assertNotNull(((ImageView) complete.findViewById(R.id.part1)).getDrawable());
        assertNotNull(((ImageView) complete.findViewById(R.id.progress4)).getDrawable());
        // Review info requested (BoundTaskCallback kind 1), flow launched and ended (STORY_REVIEW).
        assertEquals("story review flow completed", ShadowLog.getLogsForTag("REVIEW").get(0).msg);

        complete.findViewById(R.id.home).performClick();
        Intent library = shadowOf(complete).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), library.getComponent().getClassName());
        assertEquals(MyConstant.CAT_LIBRARY, library.getStringExtra(MyConstant.KEY_CATEGORY));
        assertTrue(complete.isFinishing());
    }

    @Test
    public void tickOpensTheDialogAndBackSavesProgressAndOpensTheLibrary() {
        StoryPlayActivity activity = start(0);
        selectFirstColour(activity);
        int[] cell = paintOneCell(activity);

        activity.findViewById(R.id.tick).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Back saves progress to pr_0.png before leaving, so the painted cell's colour is in that
        // file.
        activity.findViewById(R.id.back).performClick();
        Intent library = shadowOf(activity).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), library.getComponent().getClassName());
        assertEquals(MyConstant.CAT_LIBRARY, library.getStringExtra(MyConstant.KEY_CATEGORY));
        assertTrue(activity.isFinishing());
        Bitmap saved = BitmapFactory.decodeFile(new File(dir, "pr_0.png").getAbsolutePath());
        assertEquals(activity.gridList[cell[0]][cell[1]], saved.getPixel(cell[0], cell[1]));
    }

    @Test
    public void aChosenTrackReleasesTheOldPlayerAndLeavingReleasesBoth() {
        // Every data source gets a 100 ms duration and no preparation delay, so the shadow players
        // can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Intent intent = new Intent(ctx, StoryPlayActivity.class);
        intent.putExtra("KEY_PICTURE", new File(dir, "0.png").getAbsolutePath());
        intent.putExtra("KEY_DIRECTORY", dir.getAbsolutePath());
        intent.putExtra("KEY_STORY_PART", 0);
        // The controller is kept so the activity can be paused, stopped and destroyed later.
        ActivityController<StoryPlayActivity> controller = Robolectric.buildActivity(StoryPlayActivity.class, intent).setup();
        StoryPlayActivity activity = controller.get();
        settle(activity);
        MediaPlayer first = activity.mPlayer1;
        activity.findViewById(R.id.music).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.music0).performClick();
        // Choosing music0 released the first player, which ShadowMediaPlayer reports as END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer chosen = activity.mPlayer1, effect = activity.mPlayer2;
        // Going through pause, stop and destroy releases both the chosen track and the effect
        // player.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(chosen).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(effect).getState());
    }

    @Test
    public void aBucketRewardAfterAnUnrewardedSoundOfferAddsFills() {
        // Starting at zero fills makes the count afterwards equal to what the reward added: 2.
        pref.saveBucketFIllCount(ctx, 0);
        StoryPlayActivity activity = start(0);
        // Left set by a sound offer whose ad was closed without a reward.
        activity.downloadSound = true;

        activity.findViewById(R.id.fill).performClick();
        // Idles 500 ms for the reward flow, after which the count is 2 and downloadSound is
        // cleared.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(2, pref.getBucketFIllCount(ctx));
        assertFalse(activity.downloadSound);
    }

    @Test
    public void theZoomButtonEnlargesTheBoardAndTapsStillHitTheirCell() {
        StoryPlayActivity activity = start(0);
        // Cell width before zooming, kept to compare after.
        float cell = activity.gridView.cellWidth;
        activity.findViewById(R.id.zoom).performClick();
        assertTrue(activity.zoom);
        // Zoom goes straight to max_zoom, enlarges the cells and draws the grid at full alpha,
        // 255.
        assertEquals(activity.gridView.max_zoom, activity.gridView.zoomFactor, 0);
        assertTrue(activity.gridView.cellWidth > cell);
        assertEquals(255, activity.gridView.grid_alpha);

        selectFirstColour(activity);
        int[] cell0 = paintOneCell(activity);
        assertEquals(activity.gridList[cell0[0]][cell0[1]], activity.gridView.drawProgress.getPixel(cell0[0], cell0[1]));
    }

    @Test
    public void zoomedAllTheWayInATapJustPastTheViewsCentrePaintsTheCentreCell() {
        StoryPlayActivity activity = start(0);
        activity.findViewById(R.id.zoom).performClick();
        selectFirstColour(activity);
        CustomView_Story board = activity.gridView;
        // The zoomed board stays centred in the view, so this point lies in cell (8, 8) of 16 x 16.
        float x = board.getWidth() / 2f + 2, y = board.getHeight() / 2f + 2;
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        settle(activity);
        // A non-zero gridList[8][8] means the cell has a colour to paint, and a non-zero
        // drawProgress pixel means the tap painted it.
        assertTrue(activity.gridList[8][8] != 0);
        assertTrue(board.drawProgress.getPixel(8, 8) != 0);
    }
}
