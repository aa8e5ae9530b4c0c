/*
 * Robolectric tests for the colour-by-shape screen. setUp writes bundled picture 0 to the app's
 * shapes directory and reads its asset mapping. start() builds the activity with both as intent
 * extras and waits for its grid worker. The helpers select a shape in the list, tap cells at
 * positions worked out from the board's geometry, and look up a shape's entry. The tests cover
 * completing the picture, a non-square picture, bucket fills, the reward path, saving and
 * restoring progress, zoom and drag, and favourites.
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
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.fenlebex.pixelart.colorbynumber.AppHost;
import com.fenlebex.pixelart.colorbynumber.R;
import com.fenlebex.pixelart.colorbynumber.customview.CustomView_shape;
import com.fenlebex.pixelart.colorbynumber.customview.PixelShapeDrawing;
import com.fenlebex.pixelart.colorbynumber.model.Shapes;
import com.fenlebex.pixelart.colorbynumber.utils.DataBaseHelper;
import com.fenlebex.pixelart.colorbynumber.utils.JsonManager;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;
import com.fenlebex.pixelart.colorbynumber.utils.SharedPreference;

import org.json.JSONObject;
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
import java.io.InputStream;
import java.time.Duration;
import java.util.Scanner;

/**
 * Colour by shape: the bundled picture shapes0 (an 8 x 8 square: a ring of shape 0, a ring
 * of shape 1 and a 2 x 2 centre of shape 2) placed by taps on the board.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorByShapeActivityTest {

    private Context ctx;
    private String picturePath;
    private String mapping;
    /**
     * One SharedPreference helper both presets preferences before start() and reads back the fill
     * count the activity writes.
     */
    private final SharedPreference pref = new SharedPreference();

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        pref.saveShowTutorial(ctx, false);
        // No banner: BannerAd.getAdSize calls Activity.getDisplay, which throws under Robolectric.
        pref.saveIsSubscribed(ctx, true);
        // Bundled picture 0 and its asset mapping, as the splash screen stores them.
        Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), MyConstant.img_col_by_shape[0]);
        // The picture goes under the private "shapes" directory, the same directory name the tests
        // later use to read the progress file pr_shapes0.json.
        File file = new File(ctx.getDir("shapes", Context.MODE_PRIVATE), "shapes0.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // picturePath is sent as KEY_PICTURE and is also the value the completion, cropping and
        // favourites checks compare against.
        picturePath = file.getAbsolutePath();
        InputStream in = ctx.getAssets().open("ColByShape/0.json");
        // The \A delimiter matches only at the start of input, so next() returns the whole mapping
        // file as one string.
        mapping = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
    }

    private ColorByShapeActivity start() {
        return start(true, 0);
    }

    /**
     * fromMain and tab fill KEY_ACTIVITY and KEY_TAB. The restore test passes false and 3 to open
     * the screen as the gallery does, and back then leads to GalleryActivity.
     */
    private ColorByShapeActivity start(boolean fromMain, int tab) {
        Intent intent = new Intent(ctx, ColorByShapeActivity.class);
        intent.putExtra("KEY_PICTURE", picturePath);
        intent.putExtra("KEY_SHAPE_MAPPING", mapping);
        intent.putExtra("KEY_HIDDEN", false);
        intent.putExtra("KEY_ACTIVITY", fromMain);
        intent.putExtra("KEY_TAB", tab);
        // setup() runs create, start and resume. The settle that follows waits for the checkGrid
        // worker, so the shape list and grid are filled before any assertion reads them.
        ColorByShapeActivity activity = Robolectric.buildActivity(ColorByShapeActivity.class, intent).setup().get();
        settle(activity);
        return activity;
    }

    // Waits for the activity's checkGrid worker, then runs the main looper a little.
    private void settle(ColorByShapeActivity activity) {
        // The supplier re-reads activity.thread on each poll, so the wait ends once the field is
        // null, or after 100 polls of 20 ms.
        AppHost.settle(() -> activity.thread);
    }

    private void selectShape(ColorByShapeActivity activity, int shape) {
        // Rows are matched by shape value rather than by assuming row i holds shape i. If no row
        // matches, nothing is clicked. The row must be laid out, or
        // findViewHolderForAdapterPosition returns null.
        for (int i = 0; i < activity.shapeList.size(); i++) {
            if (activity.shapeList.get(i).getShape() == shape) {
                activity.recyclerView.findViewHolderForAdapterPosition(i).itemView.performClick();
                return;
            }
        }
    }

    private void tap(ColorByShapeActivity activity, int x, int y) {
        CustomView_shape board = activity.gridView;
        // The cell's centre on screen is the board's left edge, shifted back by the pan offset,
        // plus x + 0.5 cells. For example, left 20, offsetX 0 and cellWidth 40 give 20 + 2.5 * 40
        // = 120 for x = 2.
        float px = board.left - board.offsetX + (x + 0.5f) * board.cellWidth;
        // cellWidth is used for rows as well, so cells are taken to be square.
        float py = board.top - board.offsetY + (y + 0.5f) * board.cellWidth;
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 10 ms apart make a tap with no movement.
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, px, py, 0));
        settle(activity);
    }

    /**
     * Looks an entry up by shape value. A missing shape fails the test with an AssertionError
     * instead of returning null.
     */
    private Shapes entry(ColorByShapeActivity activity, int shape) {
        for (Shapes s : activity.shapeList) {
            if (s.getShape() == shape) {
                return s;
            }
        }
        throw new AssertionError("no shape " + shape);
    }

    @Test
    public void placingEveryShapeCompletesThePictureAndOpensTheCompleteScreen() throws Exception {
        ColorByShapeActivity activity = start();
        // The picture has three shapes, so there is one list entry for each.
        assertEquals(3, activity.shapeList.size());

        for (int shape = 0; shape < 3; shape++) {
            selectShape(activity, shape);
            assertEquals(shape, MyConstant.selected_shape);
            for (int x = 0; x < activity.row; x++) {
                for (int y = 0; y < activity.col; y++) {
                    // Only cells with a non-zero grid value whose pattern matches the selected
                    // shape are tapped. Cells with value 0 are empty and take no shape.
                    if (activity.gridList[x][y] != 0 && activity.shapePattern[x][y] == shape) {
                        tap(activity, x, y);
                        // Each tap must store the selected shape in the board's list at that cell.
                        assertEquals(shape, activity.gridView.list[x][y]);
                    }
                }
            }
        }

        // Placing the last cell should leave the completion dialog showing, and its next button
        // opens the complete screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.next).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ColorByShapeCompleteActivity.class.getName(), next.getComponent().getClassName());
        // The complete screen receives the same picture and mapping it needs to draw the result.
        assertEquals(picturePath, next.getStringExtra("KEY_PICTURE"));
        assertEquals(mapping, next.getStringExtra("KEY_SHAPE_MAPPING"));

        // Progress saved as pr_shapes0.json: cell (2,2) holds shape 0, cell (5,5) shape 2.
        JSONObject progress = new JSONObject(JsonManager.getData(ctx, "shapes", "pr_shapes0.json"));
        // The board is 12 x 12, or 144 cells, and the progress file holds three keys per cell, the
        // shape keys being one of them.
        assertEquals(3 * 144, progress.length());
        // The key index is x * 12 + y, so (2,2) is shape26 and (5,5) is shape65.
        assertEquals("0", progress.getString("shape" + (2 * 12 + 2)));
        assertEquals("2", progress.getString("shape" + (5 * 12 + 5)));
        // -1 marks a cell with no shape: here (0,0), outside the picture; in the restore test, a
        // cell not yet placed.
        assertEquals("-1", progress.getString("shape0"));

        ColorByShapeCompleteActivity complete = Robolectric.buildActivity(ColorByShapeCompleteActivity.class, next).setup().get();
        // Idling runs the work posted during setup before the container is inspected.
        shadowOf(getMainLooper()).idle();
        FrameLayout container = complete.findViewById(R.id.picture_container);
        assertTrue(container.getChildAt(0) instanceof PixelShapeDrawing);
        // Home returns to the library tab rather than to the previous screen.
        complete.findViewById(R.id.home).performClick();
        Intent library = shadowOf(complete).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), library.getComponent().getClassName());
        assertEquals(MyConstant.CAT_LIBRARY, library.getStringExtra(MyConstant.KEY_CATEGORY));
    }

    @Test
    public void aPictureWiderThanItIsTallOpensWithEveryCell() throws Exception {
        Bitmap square = BitmapFactory.decodeFile(picturePath);
        // Cropping two rows off the bottom keeps the width and makes the height two less, so the
        // picture is wider than tall.
        Bitmap wide = Bitmap.createBitmap(square, 0, 0, square.getWidth(), square.getHeight() - 2);
        // Overwrites the file at picturePath, so start() loads the cropped picture.
        try (FileOutputStream out = new FileOutputStream(picturePath)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ColorByShapeActivity activity = start();
        // The activity must accept the non-square picture instead of finishing.
        assertFalse(activity.isFinishing());
        // gridList is indexed [x][y]: its outer length is the width and its inner length the
        // height.
        assertEquals(wide.getWidth(), activity.gridList.length);
        assertEquals(wide.getHeight(), activity.gridList[0].length);
        int x = wide.getWidth() - 1, y = wide.getHeight() - 1;
        // Checks the far corner, the last column and row, which a grid cut to a square would lack.
        // A pixel value of -1 is expected to be stored as 0.
        assertEquals(wide.getPixel(x, y) == -1 ? 0 : wide.getPixel(x, y), activity.gridList[x][y]);

        // Built directly, without completing the board, to check that the complete screen also
        // draws a non-square picture.
        Intent finished = new Intent(ctx, ColorByShapeCompleteActivity.class)
                .putExtra("KEY_PICTURE", picturePath).putExtra("KEY_SHAPE_MAPPING", mapping);
        ColorByShapeCompleteActivity complete = Robolectric.buildActivity(ColorByShapeCompleteActivity.class, finished).setup().get();
        FrameLayout container = complete.findViewById(R.id.picture_container);
        assertTrue(container.getChildAt(0) instanceof PixelShapeDrawing);
    }

    @Test
    public void aFillPassDoesNotCompleteAHalfDrawnShape() {
        // Three fills are available, and one fill pass should use exactly one, leaving 2.
        pref.saveBucketFIllCount(ctx, 3);
        ColorByShapeActivity activity = start();
        // A shape's count starts at its cell total and drops by one per placed cell. Here it is
        // 32, a 6 x 6 ring minus the 2 x 2 centre, so 16 taps leave 16.
        assertEquals(32, entry(activity, 1).getCount());

        // 16 of the 32 cells of shape 1.
        selectShape(activity, 1);
        int placed = 0;
        // Both loops stop at 16, so exactly half of shape 1 is placed.
        for (int x = 0; x < activity.row && placed < 16; x++) {
            for (int y = 0; y < activity.col && placed < 16; y++) {
                if (activity.gridList[x][y] != 0 && activity.shapePattern[x][y] == 1) {
                    tap(activity, x, y);
                    placed++;
                }
            }
        }
        assertEquals(16, entry(activity, 1).getCount());

        selectShape(activity, 2);
        // With shape 2 selected, the fill should complete shape 2 alone; settle lets the worker
        // finish before the checks.
        activity.findViewById(R.id.fill).performClick();
        settle(activity);

        assertTrue(entry(activity, 2).isComplete());
        // The half-drawn shape 1 must keep its count and stay incomplete.
        assertFalse(entry(activity, 1).isComplete());
        assertEquals(16, entry(activity, 1).getCount());
        assertEquals(2, pref.getBucketFIllCount(ctx));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The picture is not finished, so no completion dialog may be showing; getLatestDialog may
        // also return null.
        assertTrue(dialog == null || !dialog.isShowing());
    }

    @Test
    public void aBucketRewardAfterAnUnwatchedTrackOfferAddsFills() {
        // With no fills left, the fill button opens the reward dialog instead of filling.
        pref.saveBucketFIllCount(ctx, 0);
        ColorByShapeActivity activity = start();
        // Left set by a track offer whose dialog was closed without an ad.
        activity.downloadSound = true;

        activity.findViewById(R.id.fill).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.watch_vdo).performClick();
        // The idle delivers the reward. The count going from 0 to 2 and downloadSound being
        // cleared show the reward went to fills and not to the track offer.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(2, pref.getBucketFIllCount(ctx));
        assertFalse(activity.downloadSound);
    }

    @Test
    public void backSavesThePlacedShapesAndTheNextOpeningRestoresThem() throws Exception {
        ColorByShapeActivity activity = start();
        selectShape(activity, 2);
        // One tap on the 4-cell centre at (5,5) leaves a count of 3.
        tap(activity, 5, 5);
        assertEquals(3, entry(activity, 2).getCount());
        // Back must save progress before it starts the library screen, which the file read below
        // shows.
        activity.findViewById(R.id.back).performClick();
        Intent library = shadowOf(activity).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), library.getComponent().getClassName());
        assertEquals(MyConstant.CAT_LIBRARY, library.getStringExtra(MyConstant.KEY_CATEGORY));
        JSONObject progress = new JSONObject(JsonManager.getData(ctx, "shapes", "pr_shapes0.json"));
        // The key index is 5 * col + 5, which is 65 on this 12-column grid.
        assertEquals("2", progress.getString("shape" + (5 * activity.col + 5)));

        // Opened again from the gallery's favourites tab, as GalleryFragment opens it.
        ColorByShapeActivity again = start(false, 3);
        // On reopening, (5,5) keeps shape 2, the never-placed (2,2) stays -1, and the count is
        // rebuilt from the saved cells as 3.
        assertEquals(2, again.gridView.list[5][5]);
        assertEquals(-1, again.gridView.list[2][2]);
        assertEquals(3, entry(again, 2).getCount());
        // Opened with fromMain false, back returns to GalleryActivity and passes the tab, 3, as
        // DATA.
        again.onBackPressed();
        Intent gallery = shadowOf(again).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(3, gallery.getIntExtra("DATA", 0));
    }

    @Test
    public void pinchDragAndZoomButtonMoveTheBoardAndTheHeartTogglesTheFavourite() {
        ColorByShapeActivity activity = start();
        CustomView_shape board = activity.gridView;
        // The cell width before zooming, compared after the zoom and after the reset.
        float cell = board.cellWidth;
        // The pinch shared with DrawActivityTest must set the zoom factor to zoom_val and enlarge
        // the cells.
        DrawActivityTest.pinchOut(board);
        settle(activity);
        assertEquals(board.zoom_val, board.zoomFactor, 0);
        assertTrue(board.cellWidth > cell);
        assertTrue(activity.zoom);

        // The shared drag must leave pan offsets of 40 and 20.
        DrawActivityTest.drag(board);
        settle(activity);
        assertEquals(40, board.offsetX, 0);
        assertEquals(20, board.offsetY, 0);

        // The zoom button toggles. The first click resets zoom, offsets and cell width, with 0.01
        // allowing float rounding, and the second zooms straight to max_zoom.
        activity.iv_zoom.performClick();
        assertFalse(activity.zoom);
        assertEquals(0, board.offsetX, 0);
        assertEquals(cell, board.cellWidth, 0.01);
        activity.iv_zoom.performClick();
        assertEquals(board.max_zoom, board.zoomFactor, 0);

        // The first heart click adds a favourites row whose column 2 holds the picture path. The
        // second click removes it, leaving the table empty.
        activity.iv_favorite.performClick();
        Cursor favorites = new DataBaseHelper(ctx).getAllData();
        assertTrue(favorites.moveToNext());
        assertEquals(picturePath, favorites.getString(2));
        favorites.close();
        activity.iv_favorite.performClick();
        favorites = new DataBaseHelper(ctx).getAllData();
        assertFalse(favorites.moveToNext());
        favorites.close();
    }
}
