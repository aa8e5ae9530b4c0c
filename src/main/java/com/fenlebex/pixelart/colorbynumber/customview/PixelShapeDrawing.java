package com.fenlebex.pixelart.colorbynumber.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * Read-only shape picture, used for the shape list thumbnails and the completion preview. Every
 * array is indexed [x][y] and only the first numRows x numColumns cells are read. A picture value
 * of 0 or -1 (white) is a blank cell. A cell whose progress equals its target shape is drawn as that
 * shape tinted with the picture colour; other cells show their target shape faintly. Without a
 * shape pattern the picture is drawn as plain cells. The drawing is rendered once into a bitmap
 * when the view has a size, then the listeners get OnDrawComplete.
 */
public class PixelShapeDrawing extends View {

    private int numColumns;
    private int numRows;
    private int[][] picture;
    private int[][] shapePattern;
    private int[][] progress;
    private Bitmap[] shapeStyle;
    private Bitmap drawing;
    private final RectF rect = new RectF();
    private final Paint cellPaint = new Paint();
    private final Paint shapePaint = new Paint();
    private final Paint hintPaint = new Paint();
    private final ArrayList<PixelDrawing.DrawStatsListener> listeners = new ArrayList<>();

    public PixelShapeDrawing(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        cellPaint.setStyle(Paint.Style.FILL);
        shapePaint.setAntiAlias(true);
        shapePaint.setFilterBitmap(true);
        hintPaint.setAntiAlias(true);
        hintPaint.setFilterBitmap(true);
        hintPaint.setAlpha(60);
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        reset();
    }

    public void setNumRows(int numRows) {
        this.numRows = numRows;
        reset();
    }

    public void setPicture(int[][] picture) {
        this.picture = picture;
        reset();
    }

    public void setShapePattern(int[][] shapePattern) {
        this.shapePattern = shapePattern;
        reset();
    }

    public void setProgress(int[][] progress) {
        this.progress = progress;
        reset();
    }

    public void setShapeStyle(Bitmap[] shapeStyle) {
        this.shapeStyle = shapeStyle;
        reset();
    }

    /**
     * A listener added after the drawing is done is told at once.
     */
    public void addDrawStatsListener(PixelDrawing.DrawStatsListener listener) {
        listeners.add(listener);
        if (drawing != null) {
            listener.OnDrawComplete();
        }
    }

    private void reset() {
        drawing = null;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        render();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawing == null) {
            render();
        }
        if (drawing != null) {
            canvas.drawBitmap(drawing, 0, 0, null);
        }
    }

    private void render() {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0 || numRows < 1 || numColumns < 1 || picture == null) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        // Square cells: the first index runs along x, the second along y.
        float cell = Math.min((float) w / numRows, (float) h / numColumns);
        float left = (w - cell * numRows) / 2f;
        float top = (h - cell * numColumns) / 2f;

        for (int i = 0; i < numRows; i++) {
            for (int j = 0; j < numColumns; j++) {
                int color = picture[i][j];
                if (color == 0 || color == Color.WHITE) {
                    continue;
                }
                rect.set(left + i * cell, top + j * cell, left + (i + 1) * cell, top + (j + 1) * cell);
                if (shapePattern == null || shapeStyle == null) {
                    cellPaint.setColor(color);
                    canvas.drawRect(rect, cellPaint);
                    continue;
                }
                int target = shapePattern[i][j];
                if (progress != null && progress[i][j] == target) {
                    shapePaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
                    canvas.drawBitmap(shapeStyle[target], null, rect, shapePaint);
                } else {
                    canvas.drawBitmap(shapeStyle[target], null, rect, hintPaint);
                }
            }
        }

        drawing = bitmap;
        invalidate();
        post(new Runnable() {
            @Override
            public void run() {
                for (PixelDrawing.DrawStatsListener listener : listeners) {
                    listener.OnDrawComplete();
                }
            }
        });
    }
}
