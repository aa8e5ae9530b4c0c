/*
 * Robolectric tests that start ClickplayActivity with a "gallery" or "camera" type, check which
 * picker it asks for, and hand back a result through the shadow activity. The gallery test saves a
 * 320-pixel PNG in the cache directory and answers with its file URI. The camera test answers with
 * a 64-pixel bitmap in the "data" extra. After each answer the main looper is advanced so the
 * picture can become the board. tap then turns grid cells into touch points on the board.
 * MyConstant.selected_color is static state that the tests read as the current colour.
 */
package com.fenlebex.pixelart.colorbynumber.activities.click_play;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Photo play: the camera or the gallery answers with a picture, which becomes a numbered
 * pixel picture coloured cell by cell.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClickplayActivityTest {

    /**
     * Robolectric's application context, used for the launch intent and for the cache directory
     * that holds the gallery picture.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    private ClickplayActivity start(String type) {
        Intent intent = new Intent(ctx, ClickplayActivity.class).putExtra(MyConstant.KEY_TYPE, type);
        ClickplayActivity activity = Robolectric.buildActivity(ClickplayActivity.class, intent).setup().get();
        // Runs whatever was posted during start-up, so the picker request is queued before a test
        // looks for it.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    // Left half red, right half blue, with a white top row.
    private Bitmap photo(int size) {
        // For size 320 the white band is rows 0 to 9 (320 / 32 = 10) and red covers columns 0 to
        // 159; for size 64 the band is rows 0 and 1.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < size; x++)
            for (int y = 0; y < size; y++)
                bitmap.setPixel(x, y, y < size / 32 ? Color.WHITE : (x < size / 2 ? Color.RED : Color.BLUE));
        return bitmap;
    }

    private void answer(ClickplayActivity activity, Intent data) {
        // Takes the request off the shadow's queue, so each request can be answered only once.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        // Moves the main looper clock 100 ms ahead, so tasks posted by the result with delays up
        // to that run before the asserts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void tap(ClickplayActivity activity, int x, int y) {
        // Assumes a square grid of gridList.length cells; for example, a 640-pixel board with 32
        // cells gives 20 px, so cell (3, 3) is hit at (70, 70).
        float cell = (float) activity.board.getWidth() / activity.gridList.length;
        long t = SystemClock.uptimeMillis();
        // Down and then up at the cell centre, 10 ms apart, make a single tap; the last argument
        // is meta state 0.
        activity.board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (x + 0.5f) * cell, (y + 0.5f) * cell, 0));
        activity.board.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, (x + 0.5f) * cell, (y + 0.5f) * cell, 0));
    }

    @Test
    public void aGalleryPictureIsColouredToTheEnd() throws Exception {
        ClickplayActivity activity = start("gallery");
        // peek leaves the request in the queue so answer can still take it.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());

        File file = new File(ctx.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the red, blue and white stay exact; the quality argument of 100 does
        // not apply to PNG.
        photo(320).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        answer(activity, new Intent().setData(Uri.fromFile(file)));

        // Two numbered colours; the white row stays blank.
        assertEquals(2, activity.colorList.size());
        assertEquals(2, activity.recyclerView.getAdapter().getItemCount());
        // Cell (0, 0) lies in the white top band.
        assertEquals(0, activity.gridList[0][0]);
        assertEquals(Color.RED, activity.colorList.get(0).getColor());
        assertEquals(Color.RED, MyConstant.selected_color);
        // The board has to be laid out, because tap divides its width.
        assertTrue(activity.board.getWidth() > 0);

        // A wrong colour shows faded; the right one fills.
        int size = activity.gridList.length;
        tap(activity, size - 1, 5);
        // The cell is in the blue half while red is selected; alpha 204 is 80% of 255.
        assertEquals(204, Color.alpha(activity.progress[size - 1][5]));
        // The loops start at row 1, skipping the white band, and cover columns 0 to size/2 - 1,
        // the whole red half.
        for (int x = 0; x < size / 2; x++)
            for (int y = 1; y < size; y++)
                tap(activity, x, y);
        // Cell (3, 3) is red for any grid wider than 7 cells.
        assertEquals(Color.RED, activity.progress[3][3]);
        assertTrue(activity.colorList.get(0).isComplete());
        // on to the next colour
        assertEquals(1, activity.listIndex);
        assertEquals(Color.BLUE, MyConstant.selected_color);

        // The second half is filled with blue selected, so the faded cell tapped earlier now holds
        // full blue.
        for (int x = size / 2; x < size; x++)
            for (int y = 1; y < size; y++)
                tap(activity, x, y);
        assertTrue(activity.colorList.get(1).isComplete());
        assertEquals(Color.BLUE, activity.progress[size - 1][5]);
    }

    @Test
    public void theCameraAnswerBecomesTheBoard() {
        ClickplayActivity activity = start("camera");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());
        answer(activity, new Intent().putExtra("data", photo(64)));
        // A 64-pixel photo is expected to give 32 cells a side, so the 2-pixel white band fills
        // one grid row.
        assertEquals(32, activity.gridList.length);
        assertEquals(2, activity.colorList.size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aCancelledRequestLeaves() {
        ClickplayActivity activity = start("camera");
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancel brings null data, and the activity is expected to finish.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
