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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Colour by number (D1-D3, D5-D8, D11): an 8 x 8 two-colour picture painted by taps and bucket
 * fills, the completion dialog, Draw2Activity and its hand-over to SavePictureActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawActivityTest {

    private Context ctx;
    private String picturePath;
    private final SharedPreference pref = new SharedPreference();

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        pref.saveShowTutorial(ctx, false);
        // 8 x 8: a white (blank) top row, red left half, blue right half.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 8; x++)
            for (int y = 0; y < 8; y++)
                bitmap.setPixel(x, y, y == 0 ? Color.WHITE : (x < 4 ? Color.RED : Color.BLUE));
        File file = new File(ctx.getDir("exclusive", Context.MODE_PRIVATE), "exclusive0.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        picturePath = file.getAbsolutePath();
    }

    private DrawActivity start() {
        Intent intent = new Intent(ctx, DrawActivity.class);
        intent.putExtra("KEY_PICTURE", picturePath);
        intent.putExtra("KEY_ACTIVITY", true);
        DrawActivity activity = Robolectric.buildActivity(DrawActivity.class, intent).setup().get();
        settle(activity);
        return activity;
    }

    // Waits for the activity's checkGrid worker, then runs the main looper a little.
    private void settle(DrawActivity activity) {
        for (int i = 0; i < 100 && activity.thread != null; i++) {
            SystemClock.sleep(20);
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void pick(DrawActivity activity, int position) {
        activity.recyclerView.scrollToPosition(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        ColorListAdapter.ColorViewHolder holder =
                (ColorListAdapter.ColorViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(position);
        holder.text.performClick();
    }

    private void tap(DrawActivity activity, int x, int y) {
        CustomView board = activity.gridView;
        float px = board.left - board.offsetX + (x + 0.5f) * board.cellWidth;
        float py = board.top - board.offsetY + (y + 0.5f) * board.cellWidth;
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, px, py, 0));
        settle(activity);
    }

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
        assertEquals(2, activity.colorList.size());
        assertEquals(28, activity.colorList.get(0).getMaxCount());
        assertEquals(activity.colorList.get(0).getColor(), MyConstant.selected_color);

        // The palette selects colour 2 and shows its hint.
        pick(activity, 1);
        int color = activity.colorList.get(1).getColor();
        assertEquals(1, activity.listIndex);
        assertEquals(color, MyConstant.selected_color);
        assertNotNull(activity.gridView.hintPicture);

        // A right cell takes the colour, a wrong one the colour at 80 % alpha.
        int[] right = cellOf(activity, color, true);
        tap(activity, right[0], right[1]);
        assertEquals(color, activity.gridView.drawProgress.getPixel(right[0], right[1]));
        int[] wrong = cellOf(activity, color, false);
        tap(activity, wrong[0], wrong[1]);
        assertEquals(CustomView.adjustAlpha(color, 0.8f), activity.gridView.drawProgress.getPixel(wrong[0], wrong[1]));

        // One fill per colour finishes the picture.
        for (int k = 0; k < activity.colorList.size(); k++) {
            pick(activity, k);
            activity.findViewById(R.id.fill).performClick();
            settle(activity);
        }
        assertEquals(100 - activity.colorList.size(), pref.getBucketFIllCount(ctx));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        LinearLayout preview = dialog.findViewById(R.id.picture_container);
        assertTrue(preview.getChildAt(0) instanceof CustomViewAnimation);
        Cursor completed = new DataBaseHelper(ctx).getAllCompletedPicture();
        assertTrue(completed.moveToNext());
        assertEquals("exclusive0.png", completed.getString(1));
        completed.close();

        dialog.findViewById(R.id.next).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Draw2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(picturePath, next.getStringExtra("KEY_PICTURE"));
        assertTrue(next.getBooleanExtra("KEY_ACTIVITY", false));
        assertTrue(new File(ctx.getDir("progress", Context.MODE_PRIVATE), "pr_exclusive0.png").exists());

        // Draw2Activity: circles per cell; its first draw fills the texture previews.
        Draw2Activity draw2 = Robolectric.buildActivity(Draw2Activity.class, next).setup().get();
        shadowOf(getMainLooper()).idle();
        ShapeDrawView view = draw2.shapeDrawView;
        assertTrue(view.getWidth() > 0);
        draw2.shape_list.getChildAt(1).performClick();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        assertNotNull(((ImageView) draw2.texture_list.getChildAt(1)).getDrawable());

        draw2.findViewById(R.id.save).performClick();
        Bitmap saved = MyConstant.save_bitmap;
        assertNotNull(saved);
        int cell = saved.getWidth() / activity.col;
        assertEquals(activity.gridList[right[0]][right[1]], saved.getPixel(right[0] * cell + cell / 2, right[1] * cell + cell / 2));
        assertEquals(Color.WHITE, saved.getPixel(right[0] * cell, right[1] * cell));
        Intent save = shadowOf(draw2).getNextStartedActivity();
        assertEquals(SavePictureActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(picturePath, save.getStringExtra("KEY_PICTURE"));
        assertFalse(save.getBooleanExtra("KEY_HIDDEN", true));
        assertTrue(save.getBooleanExtra("KEY_ACTIVITY", false));
        assertTrue(draw2.isFinishing());
    }

    @Test
    public void replayPaintsTheRecordedCellsFromTheFirst() {
        DrawActivity activity = start();
        activity.drawList.add(new DrawListItem(0, 0, Color.RED));
        activity.drawList.add(new DrawListItem(1, 0, Color.GREEN));
        activity.drawList.add(new DrawListItem(2, 0, Color.BLUE));
        CustomViewAnimation replay = new CustomViewAnimation(activity, null);
        replay.setNumColumns(4);
        replay.setNumRows(4);
        replay.setFromDraw(true);
        replay.setAnimate(true);
        replay.animateDraw(1);
        replay.layout(0, 0, 40, 40);
        Bitmap frame = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        replay.draw(new Canvas(frame));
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
        pref.saveBucketFIllCount(ctx, 0);
        DrawActivity activity = start();
        // Left set by a sound offer whose dialog was closed without an ad.
        activity.downloadSound = true;

        activity.findViewById(R.id.fill).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.watch_vdo).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(2, pref.getBucketFIllCount(ctx));
        assertFalse(activity.downloadSound);
    }
}
