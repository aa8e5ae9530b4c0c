/*
 * Paints a bitmap as enlarged pixels: each pixel in the overlap of the bitmap and the numColumns x
 * numRows grid becomes one filled square. The setters store their value and request a redraw.
 * onMeasure picks a square size, and onDraw fits the grid into whatever size the view finally
 * gets.
 */
package com.fenlebex.pixelart.colorbynumber.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Shows a picture as a pixel grid: one square cell per bitmap pixel (numColumns x numRows),
 * filling the view and centred. The view keeps itself square.
 */
public class PixelDrawing extends View {

    // Told when a drawing has finished (PixelShapeDrawing tells its listeners).
    public interface DrawStatsListener {
        void OnDrawComplete();
    }

    private Bitmap picture;
    private int numColumns;
    private int numRows;
    private final Paint cellPaint = new Paint();

    public PixelDrawing(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        cellPaint.setStyle(Paint.Style.FILL);
        // Off keeps cell edges hard, so neighbouring cells do not blend at their borders.
        cellPaint.setAntiAlias(false);
    }

    public void setPicture(Bitmap bitmap) {
        this.picture = bitmap;
        invalidate();
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        invalidate();
    }

    public void setNumRows(int numRows) {
        this.numRows = numRows;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square: the smaller of the bounded sides (the screen width when neither is bounded).
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        boolean widthFree = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0;
        boolean heightFree = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || height == 0;
        int side;
        if (widthFree && heightFree)
            side = getResources().getDisplayMetrics().widthPixels;
        else if (widthFree)
            side = height;
        else if (heightFree)
            side = width;
        else
            side = Math.min(width, height);
        // resolveSize yields to an EXACTLY size and caps the side by an AT_MOST limit.
        setMeasuredDimension(resolveSize(side, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (picture != null && numColumns > 0 && numRows > 0) {
            // The smaller fit wins so the whole grid shows: 600 x 600 with 20 columns and 30 rows
            // gives min(30, 20) = 20.
            float cell = Math.min((float) getWidth() / numColumns, (float) getHeight() / numRows);
            // Centres the leftover space; in that example left = (600 - 400) / 2 = 100 and top =
            // 0.
            float left = (getWidth() - cell * numColumns) / 2f;
            float top = (getHeight() - cell * numRows) / 2f;
            // Only the overlap is read, so getPixel never goes outside the bitmap; extra grid
            // cells stay empty.
            int columns = Math.min(numColumns, picture.getWidth());
            int rows = Math.min(numRows, picture.getHeight());
            for (int x = 0; x < columns; x++) {
                for (int y = 0; y < rows; y++) {
                    // A transparent pixel gives a colour with alpha 0, so its cell draws nothing.
                    cellPaint.setColor(picture.getPixel(x, y));
                    canvas.drawRect(left + x * cell, top + y * cell, left + (x + 1) * cell, top + (y + 1) * cell, cellPaint);
                }
            }
        }
    }
}
