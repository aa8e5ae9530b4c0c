/*
 * A square colour-by-number board view that fills cells on tap or long-press drag, pinch-zooms
 * between a full picture and a numbered grid, and pans when zoomed in. Both gesture detectors are
 * fed from onTouchEvent; zoom and pan change zoomFactor and the offsets, and recalculateView turns
 * those into the on-screen square modifiedSize and cellWidth that both onDraw and hit-testing use.
 * Each fill writes one pixel per cell into drawProgress, and the CanvasImageRenderer turns that
 * bitmap into the progress image drawn over the picture. Cell targets, numbers and colours come
 * from the host StoryPlayActivity, which the constructor requires as its context, and from the
 * shared MyConstant.selected_color.
 */
package com.fenlebex.pixelart.colorbynumber.customview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.fenlebex.pixelart.colorbynumber.R;
import com.fenlebex.pixelart.colorbynumber.activities.StoryPlayActivity;
import com.fenlebex.pixelart.colorbynumber.activities.TabActivity;
import com.fenlebex.pixelart.colorbynumber.render.CanvasImageRenderer;
import com.fenlebex.pixelart.colorbynumber.render.ImageRenderer;
import com.fenlebex.pixelart.colorbynumber.tools.DisplayManager;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;

public class CustomView_Story extends View implements ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnGestureListener {
    private final String TAG = "DRAW_TEST";
    private Paint gridPaint;
    public float left;
    private Paint paint;
    public float p_bottom;
    public float p_left;
    public float p_right;
    public float p_top;
    public Bitmap picture;
    public Bitmap progress;
    private Paint textPaint = new Paint();
    public Bitmap tinyPicture;
    public Bitmap hintPicture;
    public Bitmap tempHint;
    public Bitmap drawProgress;
    public float top;
    public boolean longPress;
    public int index;
    public float textSize;
    private boolean isHidden;

    private Paint picture_paint = new Paint();
    private Paint hintPaint = new Paint();

    private Paint hiddenPaint = new Paint();
    private Bitmap hiddenBitmap;
    /**
     * Side of one cell in pixels; recalculateView resets it to the zoomed square's width divided
     * by the larger of the row and column counts.
     */
    public float cellWidth;
    private int numColumns;
    private int numRows;
    public float width;
    public int grid_alpha = 0;
    public int pic_alpha = 255;
    /**
     * Amount added to or removed from zoomFactor per scale event; setRect sets it to 20 or 40
     * along with the cap in max_zoom.
     */
    public float zoom_val = 20;
    public float max_zoom = 510;
    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector gestureDetector;
    private StoryPlayActivity mCtx;
    /**
     * Display density, so zoomFactor grows the board in density-scaled pixels.
     */
    public float scaleFactor;
    public float zoomFactor;
    private RectF originalSize, modifiedSize;
    public float offsetX, offsetY;
    public boolean scaleInProgress, draw, freshStart;
    public ImageRenderer imageRenderer;
    public CanvasImageRenderer canvasImageRenderer;

    public CustomView_Story(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.scaleGestureDetector = new ScaleGestureDetector(context, this);
        this.gestureDetector = new GestureDetector(context, this);
        this.scaleFactor = context.getResources().getDisplayMetrics().density;
        mCtx = (StoryPlayActivity) context;
        picture_paint.setStyle(Paint.Style.FILL);
        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.BLACK);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setAntiAlias(true);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "arlrdbd.ttf");
        textPaint.setTypeface(typeface);
        hintPaint.setAlpha(50);
        originalSize = new RectF();
        modifiedSize = new RectF();
        zoomFactor = 0;
        offsetX = 0;
        offsetY = 0;
        scaleInProgress = false;
        draw = true;
        freshStart = true;
        hiddenBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_hidden);
        // The width must be set before the counts, because setRect sizes the cells and
        // originalSize from it. setRect skips its work while either count is zero, so
        // setNumRows(20) alone does nothing and setNumColumns(20) builds the renderer and
        // drawProgress.
        calculateSize();
        setNumRows(20);
        setNumColumns(20);
        setRect();
    }

    /**
     * Writes one cell's colour into drawProgress, then asks the renderer for a new progress
     * bitmap. The callback stores it and posts invalidate through runOnUiThread, so the redraw
     * runs on the UI thread whichever thread calls back.
     */
    private void UpdateDrawing(int x, int y, int color)
    {


        drawProgress.setPixel(x, y, color);

        canvasImageRenderer.UpdateProgress(drawProgress, new CanvasImageRenderer.CacheUpdateListener() {
            @Override
            public void onUpdate(Bitmap bitmap) {
                progress = bitmap;


                mCtx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                });
            }
        });

    }

    /**
     * Scales only the alpha channel. For example, an opaque colour with factor 0.8 gives alpha
     * round(255 × 0.8) = 204, with red, green and blue unchanged.
     */
    @ColorInt
    public static int adjustAlpha(@ColorInt int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    private void center() {
        offsetX = 0;
        offsetY = 0;
        recalculateView();
    }

    /**
     * Returns the 1-based position of the colour in colorList. A colour at position 2 gives 3, and
     * a colour not in the list also gives 1, because j stays 0.
     */
    private int getIndex(int color) {
        int j = 0;
        for (int i = 0; i < mCtx.colorList.size(); i++) {
            if (color == mCtx.colorList.get(i).getColor()) {
                j = i;
                break;
            }
        }
        return j + 1;
    }

    /**
     * Larger boards get twice the zoom step and cap, so they can magnify further. The picture and
     * grid fade divisors in onScale and setZoom use the same 30-row threshold. drawProgress is
     * rebuilt blank each time this runs.
     */
    private void setRect() {
        if (numRows != 0 && numColumns != 0) {
            if (numRows <= 30) {
                zoom_val = 20;
                max_zoom = 510;
            } else if (numRows > 30) {
                zoom_val = 40;
                max_zoom = 1020;
            }
            cellWidth = width / Math.max(numRows, numColumns);
            originalSize.set(0.0f, 0.0f, width, width);
            canvasImageRenderer = new CanvasImageRenderer();
            drawProgress = Bitmap.createBitmap(numRows, numColumns, Bitmap.Config.ARGB_8888);
            recalculateView();
            Log.d("RECT_TEST", "height: " + originalSize.height() + " width: " + originalSize.width());
        }
    }

    public void UpdatePreview(Bitmap pro)
    {
        drawProgress = pro;
        canvasImageRenderer.UpdateProgress(drawProgress, new CanvasImageRenderer.CacheUpdateListener() {
            @Override
            public void onUpdate(Bitmap bitmap) {
                progress = bitmap;


                mCtx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                });
            }
        });
    }

    /**
     * getWidth and getHeight are zero in the constructor, so the first draw recomputes the layout
     * once the view has its real size, and it builds the first hint.
     */
    public void onDraw(Canvas canvas) {
        if (freshStart) {
            freshStart = false;
            recalculateView();
            refreshHint();
        }
        float x = modifiedSize.left;
        float y = modifiedSize.top;
        // The outer index i runs along x and the inner index j along y, so gridList, colIndex and
        // drawProgress are all indexed [x][y]. Numbers and grid lines are drawn first, and the
        // picture is drawn over them, so they show only as pic_alpha drops with zoom.
        for (int i = 0; i < getNumRows(); i++) {
            for (int j = 0; j < getNumColumns(); j++) {
                textPaint.setTextSize(textSize);
                if (mCtx.gridList[i][j] != 0) {
                    index = mCtx.colIndex[i][j];
                    // A one-digit label starts 0.31 of a cell in and a two-digit label 0.15 in,
                    // which roughly centres both. The baseline sits at 0.72 of the cell height.
                    if (index < 10) {
                        canvas.drawText(String.valueOf(index), ((i + 0.31f) * cellWidth) + x, ((j + 0.72f) * cellWidth) + y, textPaint);
                    } else {
                        canvas.drawText(String.valueOf(index), ((i + 0.15f) * cellWidth) + x, ((j + 0.72f) * cellWidth) + y, textPaint);
                    }
                }
                p_left = (i * cellWidth) + x;
                p_top = (j * cellWidth) + y;
                p_right = ((i + 1) * cellWidth) + x;
                p_bottom = ((j + 1) * cellWidth) + y;
                // Only cells with a nonzero target get an outline, at the grid_alpha set by zoom.
                if (mCtx.gridList[i][j] != 0) {
                    gridPaint.setAlpha(grid_alpha);
                    canvas.drawRect(p_left, p_top, p_right, p_bottom, gridPaint);
                }
            }
        }

        // Layer order runs from picture to faint hint (alpha 50) to filled progress to the
        // hidden-image overlay, whose alpha onScale and setZoom switch between 255 and 0.
        if (picture != null) {
            canvas.drawBitmap(picture, null, this.modifiedSize, picture_paint);
        }
        if (hintPicture != null) {
            canvas.drawBitmap(hintPicture, null, this.modifiedSize, hintPaint);
        }
        if (progress != null) {
            canvas.drawBitmap(progress, null, this.modifiedSize, null);
        }
        if (isHidden) {
            canvas.drawBitmap(hiddenBitmap, null, this.modifiedSize, hiddenPaint);
        }
    }

    public void onLongPress(MotionEvent e) {
        mCtx.mediaPlayer.playSound(R.raw.ding);
        longPress = true;
    }

    public boolean onDown(MotionEvent e) {
        return false;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public boolean onScale(ScaleGestureDetector detector) {
        float s_factor = detector.getScaleFactor();
        // A spread above 1 zooms in by zoom_val while below the cap. A pinch inward steps back out
        // and pulls each offset 10% toward zero, for example offsetX 100 becomes 90, so the board
        // drifts back toward the centre. A pinch inward at zoomFactor 0 or below recentres
        // instead.
        if (s_factor > 1.0f) {
            if (zoomFactor < max_zoom) {
                zoomFactor += zoom_val;
                mCtx.zoom = false;
                mCtx.setZoom();
                hiddenPaint.setAlpha(255);
            }
        } else if (zoomFactor > 0.0f) {
            zoomFactor -= zoom_val;
            mCtx.zoom = false;
            mCtx.setZoom();
            hiddenPaint.setAlpha(255);
            offsetX -= offsetX / 10.0f;
            offsetY -= offsetY / 10.0f;
        } else {
            mCtx.zoom = true;
            mCtx.setZoom();
            center();
        }
        // The divisor follows the zoom range's 30-row threshold. At zoomFactor 520, 520/2 = 260
        // exceeds 255, so pic_alpha keeps its last value, 5. grid_alpha 260 is then forced to 255
        // below.
        if (numRows <= 30) {
            if (zoomFactor / 2.0f <= 255.0f) {
                pic_alpha = (int) (255.0f - (zoomFactor / 2.0f));
            }
            grid_alpha = (int) (zoomFactor / 2.0f);
        } else {
            if (zoomFactor / 4.0f <= 255.0f) {
                pic_alpha = (int) (255.0f - (zoomFactor / 4.0f));
            }
            grid_alpha = (int) (zoomFactor / 4.0f);
        }
        Log.d("GRID_ALPHA", "grid_alpha: " + grid_alpha);
        if (grid_alpha <= 0) {
            grid_alpha = 0;
            hiddenPaint.setAlpha(255);
        }
        // At the 30-row setting, zoomFactor 500 gives grid_alpha 250, so the grid snaps fully
        // opaque and the hidden overlay turns invisible one step before the top zoom.
        if (grid_alpha >= 250) {
            grid_alpha = 255;
            hiddenPaint.setAlpha(0);
        }
        picture_paint.setAlpha(pic_alpha);
        recalculateView();
        Log.d("SCALE_TEST", "onScale: " + s_factor);
        return true;
    }

    /**
     * draw is cleared for the whole pinch, so neither taps nor drag-painting fill cells while two
     * fingers are scaling.
     */
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        Log.d("SCALE_TEST", "scale begin...");
        scaleInProgress = true;
        draw = false;
        return true;
    }

    public void onScaleEnd(ScaleGestureDetector detector) {
        scaleInProgress = false;
        draw = true;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Panning works only while zoomed in and not long-pressed, because a long-press drag
        // paints cells in onTouchEvent instead. The check for 10 or below also recentres at
        // exactly 10, which zoom steps of 20 reach after setZoom(true) sets 510.
        if (zoomFactor <= 0.0f || longPress) {
            if (zoomFactor <= 0.0f) {
                zoomFactor = 0.0f;
                center();
            }
            if (zoomFactor <= 10.0f) {
                center();
            }
            return false;
        }
        // GestureDetector reports distance as previous minus current position, and modifiedSize
        // subtracts the offsets, so the board follows the finger.
        this.offsetX += distanceX;
        this.offsetY += distanceY;
        Log.d("SCROLL_TEST", "offsetX: " + offsetX);
        recalculateView();
        return true;
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The renderer gets the view width for both sides, matching the square board.
        canvasImageRenderer.setNewHeight(w);
        canvasImageRenderer.setNewWidth(w);
    }

    public boolean onSingleTapUp(MotionEvent e) {
        // Maps the touch to a cell by offsetting it from the board's corner and dividing by
        // cellWidth. For example, left 40, cellWidth 30 and x 100 give column (100 − 40) / 30 = 2.
        int j = (int) ((e.getX() - this.modifiedSize.left) / this.cellWidth);
        int i = (int) ((e.getY() - this.modifiedSize.top) / this.cellWidth);
        if (draw) {
            // A tap is ignored if it falls outside the grid, on a cell with target 0, with no
            // colour selected (−1), or on a cell that already holds that exact value. Because a
            // wrong fill is stored at 80% alpha, it never equals the target, so it can still be
            // painted over.
            if (!(j < 0 || j >= getNumRows() || i < 0 || i >= getNumColumns() || mCtx.gridList[j][i] == 0 || MyConstant.selected_color == -1 || mCtx.gridList[j][i] == drawProgress.getPixel(j, i))) {
                if (mCtx.gridList[j][i] == MyConstant.selected_color) {
                    UpdateDrawing(j, i, MyConstant.selected_color);
                } else {
                    UpdateDrawing(j, i, adjustAlpha(MyConstant.selected_color, 0.8f));
                }

            }
            invalidate();
            mCtx.checkGrid(false);
            return true;
        }
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        this.scaleGestureDetector.onTouchEvent(event);
        this.gestureDetector.onTouchEvent(event);

        // Both detectors see every event before this handling, so onScaleBegin and onLongPress
        // have already updated draw and longPress.
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();
        // getAction() also carries pointer-index bits, so only the last finger lifting equals ACTION_UP.
        if (action == MotionEvent.ACTION_UP) {
            try {
                draw = true;
                longPress = false;
                mCtx.checkGrid(false);
            } catch (Exception e) {
                // If checkGrid throws, the user is sent to TabActivity instead of the view
                // crashing.
                getContext().startActivity(new Intent(getContext(), TabActivity.class));
            }
        } else if (action == MotionEvent.ACTION_MOVE && draw && event.getPointerCount() == 1 && longPress) {
            int j = (int) ((x - this.modifiedSize.left) / this.cellWidth);
            int i = (int) ((y - this.modifiedSize.top) / this.cellWidth);
            if (!(j < 0 || j >= getNumRows() || i < 0 || i >= getNumColumns() || mCtx.gridList[j][i] == 0 || MyConstant.selected_color == -1 || mCtx.gridList[j][i] == drawProgress.getPixel(j, i))) {
                if (mCtx.gridList[j][i] == MyConstant.selected_color) {
                    UpdateDrawing(j, i, MyConstant.selected_color);
                } else {
                    UpdateDrawing(j, i, adjustAlpha(MyConstant.selected_color, 0.8f));
                }
            }
            invalidate();
        }
        return true;
    }

    public void recalculateView() {
        // The board side grows by zoomFactor × density and is centred in the view, then shifted by
        // the pan offsets. For example, width 1080, zoomFactor 100 and density 3 give side 1380.
        // In a 1080×1500 view that gives left −150 and top 60, a cell width of 1380 / 20 = 69 and
        // a text size of about 38.3.
        float size = this.originalSize.width() + (this.zoomFactor * this.scaleFactor);
        this.top = (getHeight() - size) / 2.0f;
        this.left = (getWidth() - size) / 2.0f;
        Log.d(TAG, "recalculateView: top: " + this.top + " left: " + this.left);
        this.modifiedSize.set(this.left - this.offsetX, this.top - this.offsetY, this.left + size - this.offsetX, this.top + size - this.offsetY);
        this.cellWidth = this.modifiedSize.width() / Math.max(this.numRows, this.numColumns);
        // The bottom is set again from the width, which keeps the board square.
        this.modifiedSize.set(this.left - this.offsetX, this.top - this.offsetY, this.left + size - this.offsetX, (this.top - this.offsetY) + this.modifiedSize.width());
        this.textSize = this.cellWidth / 1.8f;
        invalidate();
    }

    /**
     * Builds a numRows × numColumns mask that is black wherever tinyPicture has the selected
     * colour, then scales it to the board width for the faint hint layer. tinyPicture must be set
     * and at least that large. With no colour selected, the previous hint stays.
     */
    public void refreshHint() {
        if (MyConstant.selected_color != -1) {
            if (tempHint != null) {
                tempHint.recycle();
                tempHint = null;
            }
            tempHint = Bitmap.createBitmap(getNumRows(), getNumColumns(), Bitmap.Config.ARGB_8888);
            for (int i = 0; i < getNumRows(); i++) {
                for (int j = 0; j < getNumColumns(); j++) {
                    if (tinyPicture.getPixel(i, j) == MyConstant.selected_color) {
                        tempHint.setPixel(i, j, Color.BLACK);
                    }
                }
            }
            imageRenderer = new ImageRenderer(tempHint, (int) width, (int) width, false);
            hintPicture = imageRenderer.getDrawingCache();
            invalidate();
        }
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        setRect();
    }

    public int getNumColumns() {
        return this.numColumns;
    }

    public void setNumRows(int numRows) {
        this.numRows = numRows;
        setRect();
    }

    public int getNumRows() {
        return this.numRows;
    }

    public void setTinyPicture(Bitmap tinyPicture) {
        this.tinyPicture = tinyPicture;
    }

    /**
     * Setting the picture or the large progress recentres the board. setDrawProgress does not
     * redraw, so it takes effect on the next fill.
     */
    public void setPicture(Bitmap picture) {
        this.picture = picture;
        center();
    }

    public void setProgressLarge(Bitmap progress) {
        this.progress = progress;
        center();
    }

    public void setDrawProgress(Bitmap drawProgress) {
        this.drawProgress = drawProgress;
    }

    public void setHidden(boolean hidden) {
        this.isHidden = hidden;
    }

    /**
     * The alphas chosen in each branch are overwritten by the formula below. At the maximum zoom,
     * 510 / 2 = 255 and 1020 / 4 = 255, so the grid becomes fully opaque and the picture fully
     * clear. At zoom 0 the picture is fully opaque and the grid is hidden.
     */
    public void setZoom(boolean state) {
        if (state) {
            this.zoomFactor = this.max_zoom;
            this.hiddenPaint.setAlpha(0);
            this.pic_alpha = 255;
        } else {
            this.zoomFactor = 0.0f;
            this.hiddenPaint.setAlpha(255);
            this.pic_alpha = 0;
        }
        if (this.numRows <= 30) {
            this.pic_alpha = (int) (255.0f - (this.zoomFactor / 2.0f));
            this.grid_alpha = (int) (this.zoomFactor / 2.0f);
            if (this.grid_alpha < 0) {
                this.grid_alpha = 0;
            }
        } else {
            this.pic_alpha = (int) (255.0f - (this.zoomFactor / 4.0f));
            this.grid_alpha = (int) (this.zoomFactor / 4.0f);
            if (this.grid_alpha > 255) {
                this.grid_alpha = 255;
            }
        }
        this.picture_paint.setAlpha(this.pic_alpha);
        // Both switches clear the pan, so the board always starts centred.
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        recalculateView();
    }

    private void calculateSize() {
        this.width = DisplayManager.getScreenWidth(getContext());
    }
}
