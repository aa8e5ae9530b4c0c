/*
 * Draws an HSV picker whose layout follows the measured width: a square of that side, a gap of 12
 * dp, then a hue strip one eighth of the width tall. The single hsv array is the shared state:
 * setColor fills it from a colour, touches write it, and onDraw reads it to paint the gradients
 * and markers. A touch picks its target on ACTION_DOWN and keeps it through the drag until
 * ACTION_UP or ACTION_CANCEL.
 */
package com.fenlebex.pixelart.colorbynumber.color_picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * HSV colour picker: a saturation/value square above a hue strip. Only the user's touches report
 * to the listener; setColor does not.
 */
public class ColorPicker extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private OnColorChangedListener listener;
    /**
     * Starts as hue 0, saturation 0, value 1, which is white.
     */
    private final float[] hsv = {0f, 0f, 1f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 0 = none, 1 = square, 2 = hue strip
    private int dragging;

    public ColorPicker(Context context) {
        super(context);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(4f);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || w == 0)
            w = getResources().getDisplayMetrics().widthPixels * 2 / 3;
        // Height stacks square, gap and strip: with w = 720 and density 2, 720 + 24 + 90 = 834.
        setMeasuredDimension(w, w + getGap() + getStripHeight(w));
    }

    private int getStripHeight(int w) {
        return w / 8;
    }

    private int getGap() {
        return Math.round(12 * getResources().getDisplayMetrics().density);
    }

    private float getSquareSide() {
        return getWidth();
    }

    private float getStripTop() {
        return getSquareSide() + getGap();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float side = getSquareSide();
        int hueColor = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        // saturation left to right, then value top to bottom
        paint.setShader(new LinearGradient(0, 0, side, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, side, side, paint);
        // The transparent-to-black overlay darkens the square toward its bottom edge, so y maps to
        // value.
        paint.setShader(new LinearGradient(0, 0, 0, side, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, side, side, paint);

        // Seven stops from 0 to 360 degrees in steps of 60; 360 % 360 is 0, so the strip is red at
        // both ends.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++)
            hues[i] = Color.HSVToColor(new float[]{i * 60f % 360f, 1f, 1f});
        float top = getStripTop();
        paint.setShader(new LinearGradient(0, 0, side, 0, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, top, side, getHeight(), paint);
        paint.setShader(null);

        markerPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        // The marker sits at saturation across and inverted value down, matching the two
        // gradients; its radius reuses the gap.
        canvas.drawCircle(hsv[1] * side, (1f - hsv[2]) * side, getGap(), markerPaint);
        markerPaint.setColor(Color.BLACK);
        float hx = hsv[0] / 360f * side;
        canvas.drawRect(hx - 3, top, hx + 3, getHeight(), markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = Math.max(0f, Math.min(getSquareSide(), event.getX()));
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press in the gap between square and strip sets 0, so the whole drag is
                // consumed but changes nothing.
                dragging = y < getSquareSide() ? 1 : (y >= getStripTop() ? 2 : 0);
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                if (dragging == 1) {
                    hsv[1] = x / getSquareSide();
                    // y is clamped to the square, so dragging below it gives value 0 rather than a
                    // negative one.
                    hsv[2] = 1f - Math.max(0f, Math.min(getSquareSide(), y)) / getSquareSide();
                } else if (dragging == 2) {
                    // Capped below 360 so a touch at the right edge stays inside the hue range
                    // rather than reaching 360.
                    hsv[0] = Math.min(359.9f, x / getSquareSide() * 360f);
                } else {
                    return true;
                }
                invalidate();
                if (listener != null)
                    listener.onColorChanged(Color.HSVToColor(hsv));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                return true;
        }
        return true;
    }
}
