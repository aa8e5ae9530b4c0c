package com.fenlebex.pixelart.colorbynumber.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Renders a small pixel-art bitmap (one pixel per cell) scaled to width x height with hard cell
 * edges. grey = true gives the uncoloured template (the picture in grey, white stays white);
 * false keeps colours and transparency as they are (progress, hint mask). A null source gives a
 * null cache.
 */
public class ImageRenderer {

    private Bitmap drawingCache;

    public ImageRenderer(Bitmap src, int width, int height, boolean grey) {
        if (src == null)
            return;
        drawingCache = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawingCache);
        Paint paint = new Paint();
        paint.setAntiAlias(false);
        paint.setFilterBitmap(false);
        if (grey) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
        canvas.drawBitmap(src, null, new Rect(0, 0, width, height), paint);
    }

    public Bitmap getDrawingCache() {
        return drawingCache;
    }
}
