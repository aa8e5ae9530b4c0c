/*
 * Keeps a square paint board whose cells live in list[x][y] and are drawn from a shared scale and
 * offset. setNumColumns and setNumRows each rebuild list empty once both counts are non-zero, so
 * they must come before setPicture, which copies into it. A single finger paints through paint();
 * a second finger or a pinch sets multiTouch, which blocks painting until the gesture ends, while
 * onScale zooms about the fingers and pans with them. offsetX and offsetY are the board's top-left
 * in view pixels, kept by clampOffset so the zoomed board covers the view.
 */
package com.fenlebex.pixelart.colorbynumber.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.Nullable;

import com.fenlebex.pixelart.colorbynumber.activities.PixelArtMakerActivity;
import com.fenlebex.pixelart.colorbynumber.tools.DisplayManager;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;

/**
 * The maker's square board. list[x][y] holds the colour of column x, row y; 0 = unpainted. One
 * finger paints MyConstant.selected_color by tap or drag; two fingers zoom and pan.
 */
public class MakerView extends View implements ScaleGestureDetector.OnScaleGestureListener {
    public int[][] list;
    private int numColumns;
    private int numRows;
    private float scale = 1f;
    private float maxScale = 1f;
    private float offsetX;
    private float offsetY;
    private float lastFocusX;
    private float lastFocusY;
    // set once a second finger arrives, cleared when the gesture ends
    private boolean multiTouch;
    private final Paint cellPaint = new Paint();
    private final Paint gridPaint = new Paint();
    private final ScaleGestureDetector scaleGestureDetector;

    public MakerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        scaleGestureDetector = new ScaleGestureDetector(context, this);
        cellPaint.setStyle(Paint.Style.FILL);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.LTGRAY);
    }

    public void setNumColumns(int columns) {
        this.numColumns = columns;
        setGrid();
    }

    public void setNumRows(int rows) {
        this.numRows = rows;
        setGrid();
    }

    public int getNumRows() {
        return numRows;
    }

    /**
     * A new empty board once both counts are known; full zoom shows about ten cells across.
     */
    private void setGrid() {
        if (numColumns != 0 && numRows != 0) {
            list = new int[numColumns][numRows];
            // 40 columns give maxScale 4, so 10 cells span the view; 10 columns or fewer give 1,
            // meaning no zoom.
            maxScale = Math.max(1f, numColumns / 10f);
            invalidate();
        }
    }

    /**
     * Loads grid[x][y] colours into the board.
     */
    public void setPicture(int[][] grid) {
        for (int x = 0; x < numColumns && x < grid.length; x++)
            for (int y = 0; y < numRows && y < grid[x].length; y++)
                list[x][y] = grid[x][y];
        invalidate();
    }

    /**
     * Jumps to full zoom (centred) or back to the whole board.
     */
    public void setZoom(boolean zoomIn) {
        scale = zoomIn ? maxScale : 1f;
        float side = getBoardSide();
        // Centres the scaled board: side 1000 at scale 4 gives offset (1000 - 4000) / 2 = -1500.
        offsetX = (side - side * scale) / 2f;
        offsetY = (side - side * scale) / 2f;
        invalidate();
    }

    private float getBoardSide() {
        return getWidth() > 0 ? getWidth() : DisplayManager.getScreenWidth(getContext());
    }

    private float getCellSize() {
        // Cell size depends on columns only; rows share it, so a board with more rows than columns
        // extends past the bottom.
        return getBoardSide() * scale / numColumns;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
            w = DisplayManager.getScreenWidth(getContext());
        // With an unbounded height the board takes the width; otherwise it takes the shorter side,
        // so it stays square.
        int side = (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || h == 0) ? w : Math.min(w, h);
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        if (list == null)
            return;
        float cell = getCellSize();
        for (int x = 0; x < numColumns; x++) {
            for (int y = 0; y < numRows; y++) {
                float left = offsetX + x * cell;
                float top = offsetY + y * cell;
                if (list[x][y] != 0) {
                    cellPaint.setColor(list[x][y]);
                    canvas.drawRect(left, top, left + cell, top + cell, cellPaint);
                }
                // Grid lines go on every cell, over the fill.
                canvas.drawRect(left, top, left + cell, top + cell, gridPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // multiTouch stays set until ACTION_UP or ACTION_CANCEL, so lifting one of two
                // fingers does not start painting with the one left.
                if (!multiTouch && event.getPointerCount() == 1)
                    paint(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                multiTouch = false;
                break;
        }
        return true;
    }

    private void paint(float touchX, float touchY) {
        if (list == null)
            return;
        float cell = getCellSize();
        // floor rather than an int cast, so a touch just left of or above the board gives -1 and
        // is rejected instead of landing in cell 0.
        int x = (int) Math.floor((touchX - offsetX) / cell);
        int y = (int) Math.floor((touchY - offsetY) / cell);
        // Skipping a cell that already holds the colour avoids a redraw on every move event.
        if (x >= 0 && x < numColumns && y >= 0 && y < numRows && list[x][y] != MyConstant.selected_color) {
            list[x][y] = MyConstant.selected_color;
            invalidate();
        }
    }

    /**
     * Keeps the board covering the view while zoomed.
     */
    private void clampOffset() {
        float side = getBoardSide();
        // Offsets range from side - side * scale to 0: side 1000 at scale 2 allows -1000 to 0.
        float min = side - side * scale;
        offsetX = Math.max(min, Math.min(0f, offsetX));
        offsetY = Math.max(min, Math.min(0f, offsetY));
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float newScale = Math.max(1f, Math.min(maxScale, scale * detector.getScaleFactor()));
        float fx = detector.getFocusX();
        float fy = detector.getFocusY();
        // zoom around the fingers, then follow their movement
        offsetX = fx - (fx - offsetX) * newScale / scale + (fx - lastFocusX);
        offsetY = fy - (fy - offsetY) * newScale / scale + (fy - lastFocusY);
        lastFocusX = fx;
        lastFocusY = fy;
        // The activity is told only when zoom crosses scale 1, with zoom set to the state before
        // the change.
        boolean wasZoomed = scale > 1f;
        scale = newScale;
        clampOffset();
        // keeps the activity's zoom button in step, as CustomView does for DrawActivity
        if (wasZoomed != (scale > 1f) && getContext() instanceof PixelArtMakerActivity) {
            PixelArtMakerActivity activity = (PixelArtMakerActivity) getContext();
            activity.zoom = wasZoomed;
            activity.setZoom();
        }
        invalidate();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        multiTouch = true;
        // Resetting the focus here stops the first onScale from adding a jump equal to the
        // distance from the last gesture's focus.
        lastFocusX = detector.getFocusX();
        lastFocusY = detector.getFocusY();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
