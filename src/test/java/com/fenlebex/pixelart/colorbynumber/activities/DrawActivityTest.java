/*
 * Robolectric tests that drive DrawActivity the way a user would and then check its fields,
 * bitmaps, preferences, database rows and started intents. setUp writes a small PNG into the app's
 * private "exclusive" directory, and start opens DrawActivity on that path. The helpers tap, pick,
 * pinchOut, drag and touch turn cell positions and gestures into MotionEvents on the board, or
 * into clicks on the palette. settle is called after each step that can start background work, so
 * the assertions see the finished result. Several tests then follow the started intent into
 * Draw2Activity and check how it passes the picture on to SavePictureActivity.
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenlebex.pixelart.colorbynumber.AppHost;
import com.fenlebex.pixelart.colorbynumber.R;
import com.fenlebex.pixelart.colorbynumber.adapters.ColorListAdapter;
import com.fenlebex.pixelart.colorbynumber.customview.CustomView;
import com.fenlebex.pixelart.colorbynumber.customview.CustomViewAnimation;
import com.fenlebex.pixelart.colorbynumber.customview.ShapeDrawView;
import com.fenlebex.pixelart.colorbynumber.model.DrawListItem;
import com.fenlebex.pixelart.colorbynumber.utils.DataBaseHelper;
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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Colour by number: an 8 x 8 two-colour picture painted by taps and bucket fills, zoomed,
 * saved on back and restored, the completion dialog, Draw2Activity and its hand-over to
 * SavePictureActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawActivityTest {

    /**
     * Application context, used to build intents, private directories and DataBaseHelper
     * instances.
     */
    private Context ctx;
    /**
     * Absolute path of the PNG written in setUp; every start() sends it as KEY_PICTURE, and the
     * tests compare forwarded intents against it.
     */
    private String picturePath;
    /**
     * Preference wrapper used to set the tutorial flag and the bucket-fill count before an
     * activity is built, and to read the count afterwards.
     */
    private final SharedPreference pref = new SharedPreference();

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // Written before any activity is built, so DrawActivity reads the tutorial flag as false
        // when it is created.
        pref.saveShowTutorial(ctx, false);
        // 8 x 8: a white (blank) top row, red left half, blue right half.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Row y = 0 is white, and rows 1..7 split at x = 4, so red and blue each cover 4 x 7 = 28
        // cells; the test's maxCount of 28 comes from this.
        for (int x = 0; x < 8; x++)
            for (int y = 0; y < 8; y++)
                bitmap.setPixel(x, y, y == 0 ? Color.WHITE : (x < 4 ? Color.RED : Color.BLUE));
        // The file name matters later: the database rows are checked for "exclusive0.png" and the
        // saved progress for "pr_exclusive0.png".
        File file = new File(ctx.getDir("exclusive", Context.MODE_PRIVATE), "exclusive0.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the decoded pixels keep exactly Color.RED, Color.BLUE and
        // Color.WHITE.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        picturePath = file.getAbsolutePath();
    }

    private DrawActivity start() {
        // The default opening is from the main screen on tab 0; in that case back leads to
        // TabActivity.
        return start(true, 0);
    }

    /**
     * fromMain goes into KEY_ACTIVITY and tab into KEY_TAB.
     * backSavesTheProgressAndTheNextOpeningShowsIt shows that with fromMain false, back opens
     * GalleryActivity with the tab returned as "DATA".
     */
    private DrawActivity start(boolean fromMain, int tab) {
        Intent intent = new Intent(ctx, DrawActivity.class);
        intent.putExtra("KEY_PICTURE", picturePath);
        intent.putExtra("KEY_HIDDEN", false);
        intent.putExtra("KEY_ACTIVITY", fromMain);
        intent.putExtra("KEY_TAB", tab);
        // setup() takes the activity through create, start, resume and visible before settle runs.
        DrawActivity activity = Robolectric.buildActivity(DrawActivity.class, intent).setup().get();
        settle(activity);
        return activity;
    }

    // Waits for the activity's checkGrid worker, then runs the main looper a little.
    private void settle(DrawActivity activity) {
        // The field is passed through a lambda rather than as a value, so activity.thread is read
        // when AppHost evaluates the supplier, not once at the moment of this call.
        AppHost.settle(() -> activity.thread);
    }

    private void pick(DrawActivity activity, int position) {
        // The scroll is needed because findViewHolderForAdapterPosition returns null for a
        // position that has no bound holder. The 100 ms idle lets the RecyclerView lay out that
        // row before it is looked up.
        activity.recyclerView.scrollToPosition(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        ColorListAdapter.ColorViewHolder holder =
                (ColorListAdapter.ColorViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(position);
        holder.text.performClick();
    }

    private void tap(DrawActivity activity, int x, int y) {
        CustomView board = activity.gridView;
        // Maps a grid cell to the centre of its on-screen square. For example, with left 10,
        // offsetX 0 and cellWidth 20, cell x = 2 gives 10 + 2.5 * 20 = 60.
        float px = board.left - board.offsetX + (x + 0.5f) * board.cellWidth;
        float py = board.top - board.offsetY + (y + 0.5f) * board.cellWidth;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP are sent at the same point 10 ms apart with no MOVE in between, so the board
        // gets a tap rather than a drag.
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, px, py, 0));
        settle(activity);
    }

    // Two fingers spreading apart from the board's centre: one zoom step.
    static void pinchOut(View board) {
        float x = board.getWidth() / 2f, y = board.getHeight() / 2f;
        // Encodes pointer index 1 into the action bits, so the POINTER_DOWN and POINTER_UP events
        // refer to the second finger.
        int pointer1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(board, MotionEvent.ACTION_DOWN, x - 100, y);
        // The fingers start 200 px apart, then move to 300 and 400 px apart, so their distance
        // doubles across the gesture.
        touch(board, MotionEvent.ACTION_POINTER_DOWN | pointer1, x - 100, y, x + 100, y);
        touch(board, MotionEvent.ACTION_MOVE, x - 150, y, x + 150, y);
        touch(board, MotionEvent.ACTION_MOVE, x - 200, y, x + 200, y);
        touch(board, MotionEvent.ACTION_POINTER_UP | pointer1, x - 200, y, x + 200, y);
        touch(board, MotionEvent.ACTION_UP, x - 200, y);
    }

    // One finger dragged by (-40, -20): the board pans by (40, 20) while zoomed.
    static void drag(View board) {
        float x = board.getWidth() / 2f, y = board.getHeight() / 2f;
        touch(board, MotionEvent.ACTION_DOWN, x, y);
        touch(board, MotionEvent.ACTION_MOVE, x - 40, y - 20);
        touch(board, MotionEvent.ACTION_UP, x - 40, y - 20);
    }

    // Sends a touch event with one pointer per (x, y) pair.
    private static void touch(View view, int action, float... xy) {
        // Pointer count is half the coordinate count, so an odd trailing value is ignored. Pointer
        // ids 0..n-1 match their array indexes.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // A fresh uptime is used as both downTime and eventTime for each event. The trailing
        // arguments leave meta state, buttons, device, edge flags, source and flags at 0, with a
        // precision of 1.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private int icon(ImageView view) {
        // Robolectric's drawable shadow records which resource the drawable came from, so icons
        // can be compared with R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Scans gridList[x][y] with x up to row and y up to col, skipping cells whose value is 0. It
     * returns the first cell whose value equals color when same is true, or differs from it when
     * same is false, and throws when no such cell exists.
     */
    private int[] cellOf(DrawActivity activity, int color, boolean same) {
        for (int x = 0; x < activity.row; x++)
            for (int y = 0; y < activity.col; y++)
                if (activity.gridList[x][y] != 0 && (activity.gridList[x][y] == color) == same)
                    return new int[]{x, y};
        throw new AssertionError("no cell");
    }

    @Test
    public void paintingAndFillingCompletesThePictureThenDraw2HandsItToSavePicture() {
        pref.saveBucketFIllCount(ctx, 100);
        DrawActivity activity = start();
        // White, the blank top row, is not a palette entry, so only red and blue are counted.
        assertEquals(2, activity.colorList.size());
        assertEquals(28, activity.colorList.get(0).getMaxCount());
        assertEquals(activity.colorList.get(0).getColor(), MyConstant.selected_color);

        // The palette selects colour 2, tints the fill button and masks its cells in the hint.
        pick(activity, 1);
        int color = activity.colorList.get(1).getColor();
        assertEquals(1, activity.listIndex);
        assertEquals(color, MyConstant.selected_color);
        // PorterDuffColorFilter.equals compares both colour and mode, so this checks that the
        // button is tinted with exactly the selected colour in SRC_ATOP.
        assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP), activity.iv_bg_fill.getColorFilter());
        int[] right = cellOf(activity, color, true);
        int[] wrong = cellOf(activity, color, false);
        Bitmap hint = activity.gridView.hintPicture;
        // The hint bitmap is larger than the 8 x 8 grid, so s is the number of hint pixels per
        // cell, and s / 2 moves the sample to the cell's centre.
        int s = hint.getWidth() / 8;
        assertEquals(Color.BLACK, hint.getPixel(right[0] * s + s / 2, right[1] * s + s / 2));
        // A cell of another colour is left fully transparent in the hint, while a cell of the
        // selected colour is masked black.
        assertEquals(0, hint.getPixel(wrong[0] * s + s / 2, wrong[1] * s + s / 2));

        // A right cell takes the colour, a wrong one the colour at 80 % alpha.
        tap(activity, right[0], right[1]);
        // drawProgress has one pixel per cell, so the cell coordinates index it directly.
        assertEquals(color, activity.gridView.drawProgress.getPixel(right[0], right[1]));
        tap(activity, wrong[0], wrong[1]);
        assertEquals(CustomView.adjustAlpha(color, 0.8f), activity.gridView.drawProgress.getPixel(wrong[0], wrong[1]));

        // One fill per colour finishes the picture.
        for (int k = 0; k < activity.colorList.size(); k++) {
            pick(activity, k);
            activity.findViewById(R.id.fill).performClick();
            settle(activity);
        }
        // With two colours the count goes from 100 to 98.
        assertEquals(100 - activity.colorList.size(), pref.getBucketFIllCount(ctx));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        LinearLayout preview = dialog.findViewById(R.id.picture_container);
        assertTrue(preview.getChildAt(0) instanceof CustomViewAnimation);
        Cursor completed = new DataBaseHelper(ctx).getAllCompletedPicture();
        assertTrue(completed.moveToNext());
        // Column 1 of the completed-pictures cursor holds the file name, not the full path.
        assertEquals("exclusive0.png", completed.getString(1));
        completed.close();

        dialog.findViewById(R.id.next).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Draw2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(picturePath, next.getStringExtra("KEY_PICTURE"));
        assertTrue(next.getBooleanExtra("KEY_ACTIVITY", false));
        // Going on from the dialog has already written the progress as "pr_" plus the picture name
        // in the "progress" directory.
        assertTrue(new File(ctx.getDir("progress", Context.MODE_PRIVATE), "pr_exclusive0.png").exists());

        // Draw2Activity: circles per cell; its first draw fills the texture previews.
        Draw2Activity draw2 = Robolectric.buildActivity(Draw2Activity.class, next).setup().get();
        // Idling the looper lets layout run, so that shapeDrawView has a non-zero width.
        shadowOf(getMainLooper()).idle();
        ShapeDrawView view = draw2.shapeDrawView;
        assertTrue(view.getWidth() > 0);
        draw2.shape_list.getChildAt(1).performClick();
        // Drawing one frame to an off-screen canvas is what fills the texture previews, as the
        // assertion after it checks.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        assertNotNull(((ImageView) draw2.texture_list.getChildAt(1)).getDrawable());

        draw2.findViewById(R.id.save).performClick();
        Bitmap saved = MyConstant.save_bitmap;
        assertNotNull(saved);
        // cell is the number of saved pixels per grid cell. The centre of a painted cell holds
        // that cell's gridList colour, while its top-left corner stays white, because the shape
        // drawn for the cell does not reach the corner.
        int cell = saved.getWidth() / activity.col;
        assertEquals(activity.gridList[right[0]][right[1]], saved.getPixel(right[0] * cell + cell / 2, right[1] * cell + cell / 2));
        assertEquals(Color.WHITE, saved.getPixel(right[0] * cell, right[1] * cell));
        Intent save = shadowOf(draw2).getNextStartedActivity();
        assertEquals(SavePictureActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(picturePath, save.getStringExtra("KEY_PICTURE"));
        assertFalse(save.getBooleanExtra("KEY_HIDDEN", true));
        assertTrue(save.getBooleanExtra("KEY_ACTIVITY", false));
        // Save both starts SavePictureActivity and finishes Draw2Activity.
        assertTrue(draw2.isFinishing());
    }

    @Test
    public void theLastFillMadeWhileAnEarlierCheckStillScansCompletesThePicture() throws Exception {
        pref.saveBucketFIllCount(ctx, 100);
        DrawActivity activity = start();
        // Red is selected on opening, so this first fill completes colour 0.
        activity.findViewById(R.id.fill).performClick();
        settle(activity);
        // An earlier check is still scanning when the last colour is filled.
        Thread scanning = new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
            activity.runnable = null;
            activity.thread = null;
        });
        activity.runnable = scanning;
        activity.thread = scanning;
        scanning.start();
        pick(activity, 1);
        activity.findViewById(R.id.fill).performClick();
        // settle reads activity.thread through the supplier, so it waits on whichever thread the
        // field holds at that moment.
        settle(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The null check comes first because the dialog only exists if the final fill was not lost
        // while the earlier check was running.
        assertTrue(dialog != null && dialog.isShowing());
    }

    @Test
    public void aPictureTallerThanItIsWideOpensWithEveryCell() throws Exception {
        // 3 wide, 5 tall: red left column, blue elsewhere.
        Bitmap bitmap = Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 3; x++)
            for (int y = 0; y < 5; y++)
                bitmap.setPixel(x, y, x == 0 ? Color.RED : Color.BLUE);
        // Overwrites the setUp picture at the same path, so start() opens this 3 x 5 picture
        // instead.
        try (FileOutputStream out = new FileOutputStream(picturePath)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DrawActivity activity = start();
        assertFalse(activity.isFinishing());
        assertEquals(2, activity.colorList.size());
        // Column 0 is 5 red cells and columns 1..2 are 10 blue cells, so the first palette entry
        // is red with 5 cells.
        assertEquals(5, activity.colorList.get(0).getMaxCount());
        // gridList is indexed [x][y], so [2][4] is the bottom-right cell: x runs to 2 across the
        // width and y runs to 4 down the height.
        assertEquals(Color.BLUE, activity.gridList[2][4]);

        // Filled in, Draw2Activity spreads its 3 x 5 cells over the whole board: cell (2, 4) is bottom right.
        pref.saveBucketFIllCount(ctx, 2);
        for (int k = 0; k < 2; k++) {
            pick(activity, k);
            activity.findViewById(R.id.fill).performClick();
            settle(activity);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.next).performClick();
        Draw2Activity draw2 = Robolectric.buildActivity(Draw2Activity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
        ShapeDrawView view = draw2.shapeDrawView;
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        // The centre of column 2 of 3 lies at 2.5 / 3 = 5/6 of the width, and the centre of row 4
        // of 5 lies at 4.5 / 5 = 9/10 of the height, so this samples cell (2, 4).
        assertEquals(Color.BLUE, frame.getPixel(view.getWidth() * 5 / 6, view.getHeight() * 9 / 10));
    }

    @Test
    public void replayPaintsTheRecordedCellsFromTheFirst() {
        DrawActivity activity = start();
        // Three recorded cells along row 0. The replay reads drawList through the activity it was
        // constructed with.
        activity.drawList.add(new DrawListItem(0, 0, Color.RED));
        activity.drawList.add(new DrawListItem(1, 0, Color.GREEN));
        activity.drawList.add(new DrawListItem(2, 0, Color.BLUE));
        CustomViewAnimation replay = new CustomViewAnimation(activity, null);
        replay.setNumColumns(4);
        replay.setNumRows(4);
        replay.setFromDraw(true);
        replay.setAnimate(true);
        // With step 1 the frame shows entries 0 and 1, while entry 2's cell stays white.
        replay.animateDraw(1);
        replay.layout(0, 0, 40, 40);
        Bitmap frame = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        replay.draw(new Canvas(frame));
        // A 4 x 4 grid in 40 x 40 px gives 10 px cells, so x = 5, 15 and 25 are the centres of
        // cells 0, 1 and 2.
        assertEquals(Color.RED, frame.getPixel(5, 5));
        assertEquals(Color.GREEN, frame.getPixel(15, 5));
        assertEquals(Color.WHITE, frame.getPixel(25, 5));
    }

    @Test
    public void tickOpensDraw2WithThePicture() {
        DrawActivity activity = start();
        activity.findViewById(R.id.tick).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Draw2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(picturePath, next.getStringExtra("KEY_PICTURE"));
    }

    @Test
    public void aBucketRewardAfterAnUnwatchedSoundOfferAddsFills() {
        // With no fills left, pressing fill opens the reward offer instead of filling.
        pref.saveBucketFIllCount(ctx, 0);
        DrawActivity activity = start();
        // Left set by a sound offer whose dialog was closed without an ad.
        activity.downloadSound = true;

        activity.findViewById(R.id.fill).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.watch_vdo).performClick();
        // The 500 ms idle lets the reward callback run on the main looper.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));

        // One watched reward raises the count from 0 to 2 and clears downloadSound.
        assertEquals(2, pref.getBucketFIllCount(ctx));
        assertFalse(activity.downloadSound);
    }

    @Test
    public void backSavesTheProgressAndTheNextOpeningShowsIt() {
        DrawActivity activity = start();
        // The colour selected on opening; tapping a cell of that colour paints it with the full
        // colour.
        int color = MyConstant.selected_color;
        int[] cell = cellOf(activity, color, true);
        tap(activity, cell[0], cell[1]);
        activity.findViewById(R.id.back).performClick();
        Intent library = shadowOf(activity).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), library.getComponent().getClassName());
        // Opened with fromMain true, back returns to the library category of TabActivity.
        assertEquals(MyConstant.CAT_LIBRARY, library.getStringExtra(MyConstant.KEY_CATEGORY));
        // The task is cleared, which Android does only for a new task.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                library.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(activity.isFinishing());

        // Opened again from the gallery's favourites tab: the saved cell is on the board.
        DrawActivity again = start(false, 3);
        assertEquals(color, again.gridView.drawProgress.getPixel(cell[0], cell[1]));
        // progress is the enlarged copy of the board, s pixels per cell, so the restored cell's
        // centre must also carry the colour.
        Bitmap large = again.gridView.progress;
        int s = large.getWidth() / 8;
        assertEquals(color, large.getPixel(cell[0] * s + s / 2, cell[1] * s + s / 2));
        again.findViewById(R.id.back).performClick();
        Intent gallery = shadowOf(again).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The tab passed in KEY_TAB comes back to the gallery as "DATA", so the gallery reopens on
        // the favourites tab.
        assertEquals(3, gallery.getIntExtra("DATA", 0));
    }

    @Test
    public void aFinishedColourSparklesAndAutoNextSelectsTheNext() {
        // Robolectric's MediaPlayer shadow needs media info for any data source it is given; here
        // each source gets a 100 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        pref.saveBucketFIllCount(ctx, 5);
        DrawActivity activity = start();
        // One fill on the initially selected colour completes it, which shows the sparkle count
        // and moves the selection on.
        activity.findViewById(R.id.fill).performClick();
        settle(activity);

        assertTrue(activity.colorList.get(0).isComplete());
        assertEquals(View.VISIBLE, activity.tv_sparkle.getVisibility());
        // The sparkle shows "1" after the first completed colour.
        assertEquals("1", activity.tv_sparkle.getText().toString());
        int next = activity.colorList.get(1).getColor();
        // Auto-next moves the selection to index 1, which also retints the fill button.
        assertEquals(1, activity.listIndex);
        assertEquals(next, MyConstant.selected_color);
        assertEquals(new PorterDuffColorFilter(next, PorterDuff.Mode.SRC_ATOP), activity.iv_bg_fill.getColorFilter());
    }

    @Test
    public void pinchDragAndZoomButtonMoveTheBoardAndTheHeartTogglesTheFavourite() {
        DrawActivity activity = start();
        CustomView board = activity.gridView;
        // A first frame lays the board out in the view, as on screen.
        board.draw(new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888)));
        // The cell width before zooming, compared against after the pinch and after the zoom-out.
        float cell = board.cellWidth;
        pinchOut(board);
        settle(activity);
        // One pinch step sets zoomFactor to exactly zoom_val and switches the button icon to zoom
        // out.
        assertEquals(board.zoom_val, board.zoomFactor, 0);
        assertTrue(board.cellWidth > cell);
        assertTrue(activity.zoom);
        assertEquals(R.drawable.zoom_out, icon(activity.iv_zoom));

        drag(board);
        settle(activity);
        // The offsets move opposite to the finger: a drag of (-40, -20) gives offsets of (40, 20).
        assertEquals(40, board.offsetX, 0);
        assertEquals(20, board.offsetY, 0);

        // The button zooms out (centred), then all the way in.
        activity.iv_zoom.performClick();
        // While zoomed, the button resets zoom and offsets, and cellWidth returns to its first
        // value within 0.01.
        assertEquals(0, board.zoomFactor, 0);
        assertEquals(0, board.offsetX, 0);
        assertEquals(cell, board.cellWidth, 0.01);
        assertEquals(R.drawable.zoom_in, icon(activity.iv_zoom));
        activity.iv_zoom.performClick();
        // While not zoomed, the button goes straight to max_zoom instead of a single step.
        assertEquals(board.max_zoom, board.zoomFactor, 0);
        assertEquals(R.drawable.zoom_out, icon(activity.iv_zoom));

        // The heart toggles a row in the favourites table: the first click inserts
        // "exclusive0.png" and the second removes it, switching the icon each time.
        activity.iv_favorite.performClick();
        Cursor favorites = new DataBaseHelper(ctx).getAllData();
        assertTrue(favorites.moveToNext());
        assertEquals("exclusive0.png", favorites.getString(1));
        favorites.close();
        assertEquals(R.drawable.favorite, icon(activity.iv_favorite));
        activity.iv_favorite.performClick();
        favorites = new DataBaseHelper(ctx).getAllData();
        assertFalse(favorites.moveToNext());
        favorites.close();
        assertEquals(R.drawable.favorite_border, icon(activity.iv_favorite));
    }

    @Test
    public void zoomedAllTheWayInATapJustPastTheViewsCentrePaintsTheCentreCell() {
        DrawActivity activity = start();
        CustomView board = activity.gridView;
        // A freshly opened board is not zoomed, so one click zooms all the way to max_zoom.
        activity.iv_zoom.performClick();
        assertEquals(board.max_zoom, board.zoomFactor, 0);
        // The zoomed board stays centred in the view, so this point lies in cell (4, 4) of 8 x 8.
        float x = board.getWidth() / 2f + 2, y = board.getHeight() / 2f + 2;
        touch(board, MotionEvent.ACTION_DOWN, x, y);
        touch(board, MotionEvent.ACTION_UP, x, y);
        settle(activity);
        // Any non-zero value shows the cell was painted, whether it took the right colour or the
        // 80 % one.
        assertTrue(board.drawProgress.getPixel(4, 4) != 0);
    }
}
