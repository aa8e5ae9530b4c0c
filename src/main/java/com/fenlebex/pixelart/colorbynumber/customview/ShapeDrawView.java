/*
 * Renders a color-by-number grid into an offscreen bitmap, puts draggable and resizable stickers
 * and an optional texture over it, and stretches the result to fill the view. The column, row and
 * picture setters recompute cell sizes. onDraw creates the bitmap if needed, then paints the
 * cells, then the stickers, then the texture. Touch input selects a sticker on down, drags it on
 * move and clears the selection on up, while pinch gestures resize the selected sticker or
 * otherwise change a width value. The first finished frame is passed to the hosting activity, so
 * the view's context must be a Draw2Activity or the cast throws ClassCastException.
 */
package com.fenlebex.pixelart.colorbynumber.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.Nullable;

import com.fenlebex.pixelart.colorbynumber.activities.Draw2Activity;

import java.util.ArrayList;

public class ShapeDrawView extends View {
    /**
     * Lower limit for a resized sticker; resizeBitmap keeps the current size when the new one
     * would fall below 50.
     */
    private static final int MIN_STICKER_WIDTH = 50;
    /**
     * Fixed step added to the proportional width change in onScale.
     */
    private static final int SIZE_CHANGE_SPEED = 2;
    private static final int MIN_STICKER_HEIGHT = 50;
    private static final int STICKER_STARTING_WIDTH = 200;
    private static final int STICKER_STARTING_HEIGHT = 200;
    public final String TAG = "STICKER_TEST";
    /**
     * Indexed [x cell][y cell], with the first index running over numRows and the second over
     * numColumns. A value of -1 leaves the cell empty; any other value is drawn as an ARGB color.
     */
    public int[][] list;
    /**
     * Bounds for width; onScale reverts any change that leaves this range.
     */
    public float mMinWidth;
    public float mMaxWidth;
    public Paint gridPaint, drawPaint;
    public Paint paint;
    public Bitmap shape_bitmap, texture_bitmap;
    public int mPrevStickerY;
    /**
     * Position in mStickers of the sticker being dragged, or -1 when none is held.
     */
    public int mSelectedStickerIndex;
    public int mPrevStickerX;
    public Bitmap rawPic;
    public ColorFilter colorFilter;
    /**
     * Set when a pinch resizes the selected sticker, and cleared together with the selection on
     * ACTION_UP.
     */
    public boolean mIsStickerResizing;
    private ScaleGestureDetector mScaleGestureDetector;
    private int view_width, view_height, cellWidth, cellHeight;
    private ArrayList<Sticker> mStickers;
    private int numColumns, numRows;
    private float width;
    private RectF rectF;
    /**
     * Created only when null, so later size or grid changes do not reallocate it at the new
     * dimensions.
     */
    public Bitmap mDrawBitmap;
    public RectF rect;
    public Canvas mBitmapCanvas;


    public ShapeDrawView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mStickers = new ArrayList<>();
        mSelectedStickerIndex = -1;
        mIsStickerResizing = false;
        // width starts at its minimum, so the first pinch can only grow it.
        width = 8;
        mMinWidth = 8;
        mMaxWidth = 500;
        gridPaint = new Paint();
        drawPaint = new Paint();
        rect = new RectF();
        rawPic = null;
        rectF = new RectF();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.BLACK);
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());

    }

    private void calculateDimensions() {
        // Guards the divisions below against zero and negative counts; the cell sizes keep their
        // old values.
        if (numColumns < 1 || numRows < 1) {
            return;
        }

        // numRows counts cells along x, as onDraw walks them. Integer division drops the remainder.
        // For example, a width of 1000 with 30 rows gives cellWidth 33 and view_width 990.
        cellWidth = getWidth() / numRows;
        // numColumns counts cells along y, matching the inner loop in onDraw.
        cellHeight = getHeight() / numColumns;
        view_height = cellHeight * numColumns;
        view_width = cellWidth * numRows;
        invalidate();
    }

    /**
     * Moves the sticker by the pointer's change since the last event rather than to the pointer,
     * so it keeps its offset from the finger. For example, previous (100,100) and current (110,95)
     * shift it by +10 and -5.
     */
    private void moveSticker(int moveX, int moveY) {
        int dx = moveX - mPrevStickerX;
        int dy = moveY - mPrevStickerY;

        mPrevStickerX = moveX;
        mPrevStickerY = moveY;

        mStickers.get(mSelectedStickerIndex).x = mStickers.get(mSelectedStickerIndex).x + dx;
        mStickers.get(mSelectedStickerIndex).y = mStickers.get(mSelectedStickerIndex).y + dy;
        // Keeps the hit rectangle in step with the new position and the current bitmap size.
        mStickers.get(mSelectedStickerIndex).adjustRect();
    }

    /**
     * Only clears the selection state; the coordinates are not used.
     */
    private void resetSticker(int moveX, int moveY) {
        mSelectedStickerIndex = -1;
        mIsStickerResizing = false;
    }

    /**
     * New stickers start at the origin. Above ten stickers the oldest, at index 0, is dropped; it
     * is also the first one drawn, so it sits lowest.
     */
    public void addNewSticker(Drawable d) {

        if (d != null) {
            Log.d(TAG, "addNewSticker: adding new sticker to canvas.");
            Bitmap bitmap = drawableToBitmap(d);
            Sticker sticker = new Sticker(bitmap, d, 0, 0);
            mStickers.add(sticker);
            if (mStickers.size() > 10) {
                mStickers.remove(0);
            }
            invalidate();
        }
    }

    /**
     * Always produces a square of a fifth of the view width, so a 1000-pixel view gives 200x200
     * and the aspect ratio is not kept. A drawable with no intrinsic size becomes 1x1. With a view
     * width under 5 the size is 0, and createBitmap throws.
     */
    public Bitmap drawableToBitmap(Drawable d) {
        if (d instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) d;
            if (bd.getBitmap() != null) {
                return Bitmap.createScaledBitmap(bd.getBitmap(), getWidth() / 5, getWidth() / 5,
                        false);
            }
        }
        Bitmap bitmap;
        if (d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(getWidth() / 5, getWidth() / 5, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        d.draw(canvas);
        return bitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        // With no grid size set, only the white background is shown.
        if (numColumns == 0 || numRows == 0) {
            return;
        }
        // The destination covers the whole view, so a bitmap a few pixels smaller from the integer
        // division is stretched to fill it.
        rectF.set(0, 0, getWidth(), getHeight());
        if (mDrawBitmap == null) {
            calculateDimensions();
            mDrawBitmap = Bitmap.createBitmap(view_width, view_height, Bitmap.Config.ARGB_8888);
            mBitmapCanvas = new Canvas(mDrawBitmap);
        }
        // Clears the offscreen bitmap every frame so cells emptied since the last draw do not keep
        // old colors.
        mBitmapCanvas.drawColor(Color.WHITE);

        // col steps along x and row along y. With cellWidth 33 and cellHeight 40, cell (2,3)
        // covers x 66 to 99 and y 120 to 160.
        for (int col = 0; col < getNumRows(); col++) {
            for (int row = 0; row < getNumColumns(); row++) {
                if (list[col][row] != -1) {
                    paint.setColor(list[col][row]);
                    if (shape_bitmap == null) {
                        // The paint is shared between both branches, so the tint filter set for
                        // shapes must be cleared here.
                        paint.setColorFilter(null);
                        mBitmapCanvas.drawRect(col * cellWidth, row * cellHeight,
                                (col + 1) * cellWidth, (row + 1) * cellHeight, paint);
                    } else {
                        rect.set(col * cellWidth, row * cellHeight, (col + 1) * cellWidth, (row + 1) * cellHeight);
                        // SRC_ATOP colors only the opaque pixels of the shape, so its silhouette
                        // takes the cell color. A new filter is created for each cell.
                        paint.setColorFilter(new PorterDuffColorFilter(list[col][row], PorterDuff.Mode.SRC_ATOP));
                        mBitmapCanvas.drawBitmap(shape_bitmap, null, rect, paint);
                    }

                }
            }
        }
        if (mStickers.size() > 0) {
            for (Sticker sticker : mStickers) {
                // Drawn in list order, so later stickers cover earlier ones.
                mBitmapCanvas.drawBitmap(sticker.bitmap, sticker.x, sticker.y, sticker.paint);
            }
        }
        if (texture_bitmap != null) {
            // Drawn last, over cells and stickers; setTexture has already scaled it to the view
            // size.
            mBitmapCanvas.drawBitmap(texture_bitmap, 0, 0, null);
        }

        canvas.drawBitmap(mDrawBitmap, null, rectF, null);
        // Runs only on the first full frame. rawPic then points to the same bitmap object as
        // mDrawBitmap, so it also reflects later redraws.
        if (rawPic == null) {
            rawPic = mDrawBitmap;
            ((Draw2Activity) getContext()).refreshTextureList(rawPic);
            Log.d("BITMAP_CHECK", "onDraw: getting Bitmap..");
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Builds the bitmap once, when the view first gets a size, if onDraw has not already done
        // so.
        if (mDrawBitmap == null) {
            calculateDimensions();
            mDrawBitmap = Bitmap.createBitmap(view_width, view_height, Bitmap.Config.ARGB_8888);
            mBitmapCanvas = new Canvas(mDrawBitmap);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int moveX = (int) e.getX();
        int moveY = (int) e.getY();

        int actionEvent = e.getAction();

        // Every event goes to the detector first, so a pinch is tracked even while a drag is in
        // progress.
        mScaleGestureDetector.onTouchEvent(e);

        switch (actionEvent & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The first sticker in list order whose rectangle holds the point is selected.
                // That is the lowest one drawn where stickers overlap.
                for (int i = 0; i < mStickers.size(); i++) {
                    Rect touchedStickerRect = mStickers.get(i).rect;
                    if (touchedStickerRect.contains(moveX, moveY)) {
                        Log.d(TAG, "touchEvent: touched a STICKER.");
                        mSelectedStickerIndex = i;
                        mPrevStickerX = moveX;
                        mPrevStickerY = moveY;
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSelectedStickerIndex != -1) {
                    moveSticker(moveX, moveY);
                }
                // By now the first call has updated the previous position, so this call moves by
                // zero and only refits the hit rectangle to the resized bitmap.
                if (mIsStickerResizing) {
                    moveSticker(moveX, moveY);
                    mScaleGestureDetector.onTouchEvent(e);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mStickers.size() > 0) {
                    resetSticker(moveX, moveY);
                }
                break;
            default:
                // Other actions, such as a second finger going down, are reported unhandled and
                // cause no redraw.
                return false;
        }
        invalidate();
        return true;
    }

    /**
     * Grows by 4% times the scale while the width is under half the view, and shrinks while it is
     * over a sixth. Outside those limits the target stays 0, which the checks below replace with
     * the current size. For example, 200 with scale 1.05 gives 200 + (int)8.4 = 208, and scale
     * 0.95 gives 200 - (int)7.6 = 193.
     */
    public Bitmap resizeBitmap(Drawable drawable, Bitmap bitmap, float scale) {
        int newBWidth = 0, newBHeight = 0;
        if (scale > 1.0f) {
            if (bitmap.getWidth() < getWidth() / 2) {
                newBWidth = bitmap.getWidth() + (int) ((bitmap.getWidth() * 0.04) * scale);
                newBHeight = bitmap.getHeight() + (int) ((bitmap.getHeight() * 0.04) * scale);
            }
        } else {
            if (bitmap.getWidth() > getWidth() / 6) {
                newBWidth = bitmap.getWidth() - (int) (((bitmap.getHeight() * 0.04) * scale));
                newBHeight = bitmap.getHeight() - (int) (((bitmap.getHeight() * 0.04) * scale));
            }
        }
        // Any target under 50, including the 0 left by the limits above, keeps the current
        // dimension.
        if (newBWidth < MIN_STICKER_WIDTH) {
            newBWidth = bitmap.getWidth();
        }
        if (newBHeight < MIN_STICKER_HEIGHT) {
            newBHeight = bitmap.getHeight();
        }

        // The image is redrawn from the sticker's drawable, so each step scales the source image
        // rather than the previous result.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            if (bd.getBitmap() != null) {
                return Bitmap.createScaledBitmap(bd.getBitmap(), newBWidth, newBHeight,
                        false);
            }
        }
        Bitmap bitmap_;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap_ = Bitmap.createBitmap(newBWidth, newBHeight, Bitmap.Config.ARGB_8888);
        } else {
            bitmap_ = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap_);
        drawable.setBounds(0, 0, newBWidth, newBHeight);
        drawable.draw(canvas);
        return bitmap_;
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        // Recomputes cell sizes, but an existing offscreen bitmap keeps its earlier size.
        calculateDimensions();
    }

    public void setNumRows(int numRows) {
        this.numRows = numRows;
        calculateDimensions();
    }

    public void setPicture(int[][] picture) {
        this.list = picture;
        calculateDimensions();
    }

    public void setShape(Bitmap s) {
        this.shape_bitmap = s;
        // Once set, every filled cell is drawn as this bitmap tinted with the cell color.
        invalidate();
    }

    /**
     * d is a resource id; 0 removes the texture. Otherwise the image is decoded and stretched to
     * the current view size.
     */
    public void setTexture(int d) {
        if (d != 0) {
            texture_bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), d), getWidth(), getHeight(), false);
        } else texture_bitmap = null;
        invalidate();
    }

    public int getNumColumns() {
        return numColumns;
    }

    public int getNumRows() {
        return numRows;
    }

    public class Sticker {
        public int x;
        public int y;
        public Bitmap bitmap;
        public Rect rect;
        public Paint paint;
        public Drawable drawable;

        public Sticker(Bitmap bitmap, Drawable d, int x, int y) {
            paint = new Paint();
            this.x = x;
            this.y = y;
            this.bitmap = bitmap;
            this.drawable = d;
            // The starting hit area matches the fifth-of-width square made by drawableToBitmap.
            this.rect = new Rect(x, y, x + getWidth() / 5, y + getWidth() / 5);
        }

        public void adjustRect() {
            this.rect.left = this.x;
            this.rect.top = this.y;
            // Uses the bitmap's real size, which changes after each resize.
            this.rect.right = this.x + this.bitmap.getWidth();
            this.rect.bottom = this.y + this.bitmap.getHeight();
        }
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private ScaleListener() {}

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector keep reporting onScale for this gesture.
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            // Factors between 0.99 and 1.011 are ignored, so small finger jitter changes nothing.
            if (scaleFactor > 1.011 || scaleFactor < 0.99f) {
                if (mSelectedStickerIndex != -1) {
                    mStickers.get(mSelectedStickerIndex).bitmap = resizeBitmap(mStickers.get(mSelectedStickerIndex).drawable,
                            mStickers.get(mSelectedStickerIndex).bitmap, scaleFactor);
                    mIsStickerResizing = true;
                } else {
                    float previousWidth = width;
                    if (scaleFactor > 1) {
                        // Width 8 with factor 1.1 becomes 8 + (0.4 + 2) × 1.1 = 10.64. A shrink
                        // with factor 0.9 from 10.64 gives 10.64 − 2.532 × 0.9 ≈ 8.36.
                        width = (float) (width + (width * 0.05 + SIZE_CHANGE_SPEED) * scaleFactor);
                    } else {
                        width = (float) (width - (width * 0.05 + SIZE_CHANGE_SPEED) * scaleFactor);
                    }
                    // A result outside the range is undone, not clamped, so width stays at its
                    // last valid value.
                    if (width > mMaxWidth) {
                        width = previousWidth;
                    } else if (width < mMinWidth) {
                        width = previousWidth;
                    }
                }
            }
            return true;
        }
    }


}
