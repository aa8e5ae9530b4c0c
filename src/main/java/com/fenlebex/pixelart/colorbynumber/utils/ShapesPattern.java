/*
 * Draws six sets of six 64-pixel shape bitmaps on first request and keeps them for the life of the
 * process. A getShapeN call maps to set N - 1. getSet fills that slot once by taking six
 * consecutive kinds from a ring of nine, so neighbouring sets share five kinds. drawShape paints
 * each kind in one flat colour.
 */
package com.fenlebex.pixelart.colorbynumber.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * The shape sets of colour by shape, one per mapping style (getShape1 = style 0 ... getShape6 = other
 * styles). Placeholder shapes drawn in code on a transparent background, so callers can tint them
 * with SRC_ATOP. Each set is built once and cached.
 */
public class ShapesPattern {

    private static ShapesPattern instance;
    /**
     * Edge length in pixels of every shape bitmap; the centre and radius in drawShape derive from
     * it (32 and about 26.9).
     */
    private static final int SIZE = 64;
    private static final int SHAPE_COLOR = 0xFF37474F;
    // Shape kinds: circle, square, triangle, diamond, star, heart, ring, cross, hexagon.
    private static final int KINDS = 9;
    // Shapes per set; set N takes SET_SIZE kinds starting at kind N - 1.
    private static final int SET_SIZE = 6;
    /**
     * One cached array per set index 0..5; a null slot means that set is not built yet.
     */
    private final Bitmap[][] sets = new Bitmap[6][];

    /**
     * Synchronized so two first callers can't create two instances, each with its own cache.
     */
    public static synchronized ShapesPattern getInstance() {
        if (instance == null) {
            instance = new ShapesPattern();
        }
        return instance;
    }

    public Bitmap[] getShape1(Context context) {
        return getSet(0);
    }

    public Bitmap[] getShape2(Context context) {
        return getSet(1);
    }

    public Bitmap[] getShape3(Context context) {
        return getSet(2);
    }

    public Bitmap[] getShape4(Context context) {
        return getSet(3);
    }

    public Bitmap[] getShape5(Context context) {
        return getSet(4);
    }

    public Bitmap[] getShape6(Context context) {
        return getSet(5);
    }

    /**
     * Synchronized on the instance, so a set is built only once even when two threads ask for it.
     * The same array and bitmaps come back on every call, so drawing on them changes them for
     * every caller. For example, set 5 takes kinds 5, 6, 7, 8, 0, 1 (heart, ring, cross, hexagon,
     * circle, square); the wrap back to 0 comes from % KINDS.
     */
    private synchronized Bitmap[] getSet(int set) {
        if (sets[set] == null) {
            Bitmap[] shapes = new Bitmap[SET_SIZE];
            for (int i = 0; i < SET_SIZE; i++) {
                shapes[i] = drawShape((set + i) % KINDS);
            }
            sets[set] = shapes;
        }
        return sets[set];
    }

    private Bitmap drawShape(int kind) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(SHAPE_COLOR);
        float s = SIZE;
        float c = s / 2f;
        // At 0.42 of the edge the radius is 26.88 px, which leaves about 5 px of margin on each
        // side of a 64 px bitmap.
        float r = s * 0.42f;
        Path path = new Path();
        // Cases that draw straight onto the canvas return at once; cases that only build path
        // break out to the shared close and fill below.
        switch (kind) {
            case 0:
                canvas.drawCircle(c, c, r, paint);
                return bitmap;
            case 1:
                // A square with half-side 0.85r, spanning about 9.2 to 54.8 px on each axis.
                canvas.drawRect(c - r * 0.85f, c - r * 0.85f, c + r * 0.85f, c + r * 0.85f, paint);
                return bitmap;
            case 2:
                path.moveTo(c, c - r);
                // The base sits 0.8r below the centre, so the triangle spans y 5.1 to 53.5.
                path.lineTo(c + r, c + r * 0.8f);
                path.lineTo(c - r, c + r * 0.8f);
                break;
            case 3:
                path.moveTo(c, c - r);
                path.lineTo(c + r, c);
                path.lineTo(c, c + r);
                path.lineTo(c - r, c);
                break;
            case 4:
                // five-pointed star
                for (int i = 0; i < 10; i++) {
                    // Ten vertices 36 degrees apart, starting straight up at -90 degrees; even
                    // indices are the five outer points at r, odd ones the inner points at 0.45r.
                    double a = Math.PI / 5 * i - Math.PI / 2;
                    float len = i % 2 == 0 ? r : r * 0.45f;
                    float x = c + (float) (Math.cos(a) * len);
                    float y = c + (float) (Math.sin(a) * len);
                    if (i == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                break;
            case 5:
                // heart: two circles over a triangle
                canvas.drawCircle(c - r * 0.45f, c - r * 0.3f, r * 0.5f, paint);
                canvas.drawCircle(c + r * 0.45f, c - r * 0.3f, r * 0.5f, paint);
                // The top edge, 0.1r above the centre and reaching x ±0.93r, runs through the
                // lower half of both circles and meets the point at c + r.
                path.moveTo(c - r * 0.93f, c - r * 0.1f);
                path.lineTo(c + r * 0.93f, c - r * 0.1f);
                path.lineTo(c, c + r);
                break;
            case 6:
                paint.setStyle(Paint.Style.STROKE);
                // A 0.4r stroke centred on radius 0.8r puts the ring's outer edge at exactly r and
                // its inner edge at 0.6r.
                paint.setStrokeWidth(r * 0.4f);
                canvas.drawCircle(c, c, r * 0.8f, paint);
                return bitmap;
            case 7:
                // Two bars, each 2r long and 0.6r thick, one horizontal and one vertical, overlap
                // in the middle.
                canvas.drawRect(c - r, c - r * 0.3f, c + r, c + r * 0.3f, paint);
                canvas.drawRect(c - r * 0.3f, c - r, c + r * 0.3f, c + r, paint);
                return bitmap;
            // Kind 8, and any higher value, draws a hexagon whose first vertex is at 0 degrees, on
            // the right.
            default:
                for (int i = 0; i < 6; i++) {
                    double a = Math.PI / 3 * i;
                    float x = c + (float) (Math.cos(a) * r);
                    float y = c + (float) (Math.sin(a) * r);
                    if (i == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                break;
        }
        // Closing joins the last vertex back to the first before the fill.
        path.close();
        canvas.drawPath(path, paint);
        return bitmap;
    }
}
