package com.fenlebex.pixelart.colorbynumber.render;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

/**
 * Keeps the board-sized progress layer: each UpdateProgress redraws the small progress bitmap
 * (one pixel per cell) into it with hard cell edges and hands it to the listener. The size comes
 * from the view (setNewWidth/setNewHeight); until then the screen width is used.
 */
public class CanvasImageRenderer {

    public interface CacheUpdateListener {
        void onUpdate(Bitmap bitmap);
    }

    private int newWidth;
    private int newHeight;
    private Bitmap cache;
    private final Paint paint = new Paint();

    public CanvasImageRenderer() {
        paint.setAntiAlias(false);
        paint.setFilterBitmap(false);
    }

    public void setNewWidth(int width) {
        this.newWidth = width;
    }

    public void setNewHeight(int height) {
        this.newHeight = height;
    }

    public void UpdateProgress(Bitmap progress, CacheUpdateListener listener) {
        int width = newWidth > 0 ? newWidth : Resources.getSystem().getDisplayMetrics().widthPixels;
        int height = newHeight > 0 ? newHeight : width;
        if (cache == null || cache.getWidth() != width || cache.getHeight() != height)
            cache = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cache);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(progress, null, new Rect(0, 0, width, height), paint);
        listener.onUpdate(cache);
    }
}
