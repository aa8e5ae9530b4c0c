/*
 * Drives PixelArtMakerActivity under Robolectric with native graphics, so PNGs written to the
 * app_creator directory can be decoded and checked pixel by pixel. Each test launches through
 * start, which passes a picture path (empty for a new board) and gives the board time to get a
 * width. tap turns grid coordinates into the centre of a cell on that width, and creations lists
 * what the tick button saved. The static MyConstant.selected_color is shared by the palette, the
 * colour picker and the board, so tests set or read it between steps. The tests check saves,
 * toasts and started activities, plus the size, picker, zoom, music and back flows.
 */
package com.fenlebex.pixelart.colorbynumber.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenlebex.pixelart.colorbynumber.R;
import com.fenlebex.pixelart.colorbynumber.customview.MakerView;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The maker: paint cells, save a PNG into app_creator, reopen and update it, grid size,
 * palette, colour picker and zoom.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PixelArtMakerActivityTest {

    private Context ctx;
    /**
     * Directory from getDir("creator"), which Android names app_creator; saves are counted by
     * listing it.
     */
    private File creator;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        creator = ctx.getDir("creator", Context.MODE_PRIVATE);
    }

    /**
     * KEY_PICTURE "" opens a blank 25 x 25 board, while a file path reopens that creation. The 100
     * ms idle runs posted layout work so the board has a non-zero width before tap divides it.
     */
    private PixelArtMakerActivity start(String picture) {
        Intent intent = new Intent(ctx, PixelArtMakerActivity.class);
        intent.putExtra("KEY_PICTURE", picture);
        intent.putExtra("KEY_ACTIVITY", true);
        PixelArtMakerActivity activity = Robolectric.buildActivity(PixelArtMakerActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    private void tap(MakerView board, int x, int y) {
        // The same cell size is used for both axes. For example, a width of 500 over 25 rows gives
        // 20 px, so cell (3, 4) is hit at (3.5 × 20, 4.5 × 20) = (70, 90).
        float cell = (float) board.getWidth() / board.list.length;
        float px = (x + 0.5f) * cell;
        float py = (y + 0.5f) * cell;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP land on the same point 10 ms apart, so the board sees a tap with no movement
        // between them.
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, px, py, 0));
    }

    private File[] creations() {
        File[] files = creator.listFiles();
        // listFiles returns null if the directory can't be listed; an empty array keeps the length
        // checks at 0 instead of throwing.
        return files == null ? new File[0] : files;
    }

    @Test
    public void paintedCellsAreSavedAsAPngAndTheCreatedTabOpens() {
        PixelArtMakerActivity activity = start("");
        MakerView board = activity.makerView;
        assertEquals(25, board.getNumRows());
        assertTrue(board.getWidth() > 0);

        // A palette colour, then two cells.
        activity.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        int grey = ctx.getResources().getColor(R.color.color2);
        assertEquals(grey, MyConstant.selected_color);
        tap(board, 3, 4);
        tap(board, 10, 2);
        assertEquals(grey, board.list[3][4]);
        // list is indexed [x][y]: tap(3, 4) fills list[3][4], while the transposed list[4][3]
        // stays 0, so swapped axes would fail here.
        assertEquals(0, board.list[4][3]);

        activity.findViewById(R.id.tick).performClick();

        assertEquals(1, creations().length);
        Bitmap saved = BitmapFactory.decodeFile(creations()[0].getAbsolutePath());
        assertEquals(25, saved.getWidth());
        assertEquals(25, saved.getHeight());
        assertEquals(grey, saved.getPixel(3, 4));
        assertEquals(grey, saved.getPixel(10, 2));
        // Saved pixels use the same (x, y) as list, and an unpainted cell comes out white, not
        // transparent.
        assertEquals(Color.WHITE, saved.getPixel(4, 3));
        assertEquals("File saved", ShadowToast.getTextOfLatestToast());

        // A save starts GalleryActivity with DATA 1 and finishes the maker.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("DATA", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void twoNewPicturesAtDifferentMomentsAreBothKept() {
        // 0:01:11 and 0:11:01 read alike unpadded ("0111").
        for (long now : new long[]{71_000, 661_000}) {
            PixelArtMakerActivity activity = start("");
            // Each pass starts a fresh activity and paints one cell so the board isn't empty. The
            // clock is set just before tick, so the two saves run at different times.
            MyConstant.selected_color = Color.RED;
            tap(activity.makerView, 0, 0);
            SystemClock.setCurrentTimeMillis(now);
            activity.findViewById(R.id.tick).performClick();
        }
        // Two files means the second save didn't overwrite the first.
        assertEquals(2, creations().length);
    }

    @Test
    public void anEmptyBoardIsNotSaved() {
        PixelArtMakerActivity activity = start("");
        // With nothing painted, tick writes no file, shows nothing_to_save and starts no activity.
        activity.findViewById(R.id.tick).performClick();
        assertEquals(0, creations().length);
        assertEquals(ctx.getString(R.string.nothing_to_save), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aReopenedCreationIsUpdatedInPlace() throws Exception {
        // A 12 x 12 white PNG with one blue pixel at (1, 5) is put in the creator directory for
        // the maker to reopen.
        Bitmap picture = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        picture.setPixel(1, 5, Color.BLUE);
        File file = new File(creator, "9507");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        PixelArtMakerActivity activity = start(file.getAbsolutePath());
        MakerView board = activity.makerView;
        assertEquals(12, board.getNumRows());
        assertEquals(Color.BLUE, board.list[1][5]);
        // On a reopened picture the size control is disabled, and the board keeps the file's 12
        // rows.
        assertFalse(activity.tv_size.isEnabled());

        MyConstant.selected_color = Color.GREEN;
        tap(board, 7, 0);
        activity.findViewById(R.id.tick).performClick();

        // Still one file, because the save rewrote 9507 in place rather than adding a new
        // creation.
        assertEquals(1, creations().length);
        Bitmap saved = BitmapFactory.decodeFile(file.getAbsolutePath());
        // The old blue pixel survives, and the new green one is added at (7, 0).
        assertEquals(Color.BLUE, saved.getPixel(1, 5));
        assertEquals(Color.GREEN, saved.getPixel(7, 0));
        assertEquals("Updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSizeSelectorMakesANewBoard() {
        PixelArtMakerActivity activity = start("");
        activity.findViewById(R.id.size).performClick();
        assertEquals(View.VISIBLE, activity.lay_popUpSize.getVisibility());
        // The picker opens at the current 25 rows.
        assertEquals(25, activity.numberPicker.getValue());
        activity.numberPicker.setValue(12);
        activity.findViewById(R.id.save_size).performClick();
        assertEquals(View.GONE, activity.lay_popUpSize.getVisibility());
        assertEquals(12, activity.makerView.getNumRows());
        assertEquals(12, activity.makerView.list.length);
        // The makerView field and the first child of drawing_board are the same object, so the
        // field tracks the new 12 x 12 view that replaced the old one.
        assertEquals(activity.makerView, activity.drawing_board.getChildAt(0));
    }

    @Test
    public void aPickedColourGoesIntoTheHistoryAndPaints() {
        PixelArtMakerActivity activity = start("");
        activity.findViewById(R.id.col_picker).performClick();
        assertEquals(View.VISIBLE, activity.lay_popUpPicker.getVisibility());
        // Idles 100 ms so the picker is laid out and has a width before the touch point is
        // computed from it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));

        // A touch in the picker's colour square.
        View picker = activity.colorPicker;
        assertTrue(picker.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        // The point is 90% across and 10% down, both taken from the width.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, picker.getWidth() * 0.9f, picker.getWidth() * 0.1f, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, picker.getWidth() * 0.9f, picker.getWidth() * 0.1f, 0));
        // Whatever colour the touch picked becomes selected_color and fills pickerHistory slot 0.
        int picked = MyConstant.selected_color;
        assertTrue(activity.isCol_picked);
        assertEquals(picked, activity.pickerHistory[0]);

        activity.findViewById(R.id.close_picker).performClick();
        assertEquals(View.GONE, activity.lay_popUpPicker.getVisibility());
        // Closing the picker moves history_index on to 1 and turns on manual_color.
        assertEquals(1, activity.history_index);
        assertTrue(activity.manual_color);

        tap(activity.makerView, 0, 0);
        assertEquals(picked, activity.makerView.list[0][0]);

        // A palette tap leaves the picker colour.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // Idles before the palette tap so the recycler has bound position 0. The tap turns
        // manual_color off and clears the picked-colour image.
        activity.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertFalse(activity.manual_color);
        assertNull(activity.iv_picked_color.getDrawable());
    }

    @Test
    public void zoomTogglesTheButtonAndTheBoard() {
        PixelArtMakerActivity activity = start("");
        activity.findViewById(R.id.zoom).performClick();
        assertTrue(activity.zoom);
        // Zoomed in, a tap at the top-left corner hits a cell well inside the board.
        MyConstant.selected_color = Color.RED;
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent at (1, 1). With red selected, list[0][0] staying 0 shows the
        // zoomed board didn't map this point to cell (0, 0).
        activity.makerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0));
        assertEquals(0, activity.makerView.list[0][0]);
        activity.findViewById(R.id.zoom).performClick();
        assertFalse(activity.zoom);
    }

    @Test
    public void musicDialogHighlightsOnlyTheChosenTrack() throws Exception {
        PixelArtMakerActivity activity = start("");
        activity.findViewById(R.id.music).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tratak (tile 9) is on the device; choosing it, then Soft Piano, leaves only Soft Piano highlighted.
        Files.write(new File(ctx.getDir("main", Context.MODE_PRIVATE), "Tratak.mp3").toPath(), new byte[1]);
        View music9 = dialog.findViewById(R.id.music9);
        music9.performClick();
        assertNotNull(music9.getBackground());
        dialog.findViewById(R.id.music0).performClick();
        // Choosing music0 stores 0 as the main music index, read back through a new
        // SharedPreference.
        assertEquals(0, new SharedPreference().getMainMusicIndex(ctx));
        assertNotNull(dialog.findViewById(R.id.music0).getBackground());
        assertNull(music9.getBackground());
    }

    @Test
    public void backAsksAndYesLeavesForTheLibrary() {
        PixelArtMakerActivity activity = start("");
        // Back asks first with a dialog; yes starts TabActivity on the library category.
        activity.findViewById(R.id.back).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.yes).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MyConstant.CAT_LIBRARY, next.getStringExtra(MyConstant.KEY_CATEGORY));
    }
}
