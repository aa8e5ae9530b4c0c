/*
 * Renders a colour-by-number board and turns touches into painted cells. onDraw draws a number
 * label and outline for each non-empty cell, then layers the picture, hint, progress and
 * hidden-overlay bitmaps, all scaled into modifiedSize. A tap, or a drag after a long press, maps
 * the touch to a cell and writes one pixel into drawProgress. That bitmap is passed to
 * CanvasImageRenderer, whose callback stores the result in progress and redraws. A pinch changes
 * zoomFactor in fixed steps, fading the picture out and the grid in, and recalculateView derives
 * the board bounds and cellWidth from zoom and pan. Puzzle state is shared with DrawActivity
 * through gridList, colIndex, drawList and checkGrid, and the selected colour is read from
 * MyConstant.selected_color.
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
import com.fenlebex.pixelart.colorbynumber.activities.DrawActivity;
import com.fenlebex.pixelart.colorbynumber.activities.TabActivity;
import com.fenlebex.pixelart.colorbynumber.model.DrawListItem;
import com.fenlebex.pixelart.colorbynumber.render.CanvasImageRenderer;
import com.fenlebex.pixelart.colorbynumber.render.ImageRenderer;
import com.fenlebex.pixelart.colorbynumber.tools.DisplayManager;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;

public class CustomView extends View implements ScaleGestureDetector.OnScaleGestureListener,
        GestureDetector.OnGestureListener {
    private final String TAG = "DRAW_TEST";
    public CanvasImageRenderer canvasImageRenderer;
    /**
     * On-screen side of one cell in pixels. recalculateView resets it to the board width divided
     * by the larger of the row and column counts.
     */
    public float cellWidth;
    private DrawActivity mCtx;
    /**
     * Bounds of the cell that onDraw's loop is currently outlining; they are rewritten for every
     * cell.
     */
    public float p_bottom;
    public float p_left;
    public float p_right;
    public float p_top;
    public Bitmap picture;
    public Bitmap progress;
    public Bitmap drawProgress;
    public Bitmap tempHint;
    public Bitmap tinyPicture;
    public Bitmap hintPicture;
    public ImageRenderer imageRenderer;
    public float textSize;
    private Paint textPaint = new Paint();
    private Paint paint;
    private Paint gridPaint;
    private Paint picture_paint = new Paint();
    private Paint progressPaint = new Paint();
    private Paint hintPaint = new Paint();
    private Paint hiddenPaint = new Paint();
    /**
     * Grid outline alpha from 0 to 255, derived from zoomFactor in onScale and setZoom; at 0 the
     * outlines are invisible.
     */
    public int grid_alpha = 0;
    public int pic_alpha = 255;
    /**
     * Amount each onScale call adds to or removes from zoomFactor; setRect sets it to 20 for grids
     * of up to 30 rows and 40 otherwise.
     */
    public float zoom_val = 20.0f;
    /**
     * Extra board size in density-independent units; recalculateView multiplies it by scaleFactor.
     * With density 2.0, a zoomFactor of 100 adds 200 px.
     */
    public float zoomFactor;
    public float left;
    public float scaleFactor;
    private GestureDetector gestureDetector;
    /**
     * Pan offsets, subtracted from the centred board position in recalculateView.
     */
    public float offsetX;
    public float offsetY;
    public float top;
    public float max_zoom = 510.0f;
    public boolean scaleInProgress;
    public boolean draw;
    public int index;
    public boolean longPress;
    public boolean freshStart;
    /**
     * originalSize is the unzoomed square, width by width; modifiedSize is the zoomed and panned
     * square on screen that every layer is drawn into.
     */
    private RectF originalSize;
    private RectF modifiedSize;
    private ScaleGestureDetector scaleGestureDetector;
    private Bitmap hiddenBitmap;
    private boolean isHidden;
    private int numColumns;
    private int numRows;
    /**
     * Base board side in pixels, taken from the screen width rather than from the view's own
     * width.
     */
    public float width;

    public CustomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.scaleGestureDetector = new ScaleGestureDetector(context, this);
        this.gestureDetector = new GestureDetector(context, this);
        // Display density, used to convert zoomFactor into pixels.
        this.scaleFactor = context.getResources().getDisplayMetrics().density;
        this.mCtx = (DrawActivity) context;
        this.picture_paint.setStyle(Paint.Style.FILL);
        this.gridPaint = new Paint();
        this.gridPaint.setStyle(Paint.Style.STROKE);
        this.gridPaint.setColor(Color.BLACK);
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.FILL);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setColor(Color.BLACK);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "arlrdbd.ttf"));
        this.hintPaint.setAlpha(50);
        this.hintPaint.setAntiAlias(true);
        this.picture_paint.setAntiAlias(true);
        this.progressPaint.setAntiAlias(true);
        this.originalSize = new RectF();
        this.modifiedSize = new RectF();
        this.zoomFactor = 0.0f;
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        this.scaleInProgress = false;
        this.draw = true;
        this.freshStart = true;
        this.hiddenBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_hidden);
        // width must be known before setRect derives cellWidth and originalSize from it.
        calculateSize();
        // While numColumns is still 0, the setRect inside setNumRows returns early; only
        // setNumColumns creates the renderer and drawProgress.
        setNumRows(20);
        setNumColumns(20);
        setRect();
    }

    /**
     * Writes one pixel per cell into drawProgress, where x is the horizontal cell index. The
     * renderer's result becomes progress, and invalidate is posted through runOnUiThread whichever
     * thread calls onUpdate.
     */
    private void UpdateDrawing(int x, int y, int color) {
        this.drawProgress.setPixel(x, y, color);
        this.canvasImageRenderer.UpdateProgress(this.drawProgress, new CanvasImageRenderer.CacheUpdateListener() {
            @Override
            public void onUpdate(Bitmap bitmap) {
                CustomView.this.progress = bitmap;
                CustomView.this.mCtx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomView.this.invalidate();
                    }
                });
            }
        });
    }

    /**
     * Scales only the alpha channel. An opaque colour with alpha 255 and factor 0.8 becomes alpha
     * 204, with red, green and blue unchanged.
     */
    @ColorInt
    public static int adjustAlpha(@ColorInt int color, float factor) {
        return Color.argb(Math.round(Color.alpha(color) * factor), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Clears the pan but keeps the current zoom.
     */
    private void center() {
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        recalculateView();
    }

    /**
     * Linear scan of drawList for an entry with the same x, y and colour; the same cell in another
     * colour counts as new. A NullPointerException during the scan yields false.
     */
    private boolean isExist(DrawListItem item) {
        int i = 0;
        try {
            while (i < this.mCtx.drawList.size()) {
                DrawListItem items = this.mCtx.drawList.get(i);
                if (items.getX() == item.getX() && items.getY() == item.getY() && items.getColor() == item.getColor()) {
                    return true;
                }
                i++;
            }
            return false;
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Does nothing until both dimensions are non-zero. Grids with more than 30 rows get doubled
     * zoom steps and a doubled maximum.
     */
    private void setRect() {
        if (this.numRows != 0 && this.numColumns != 0) {
            if (this.numRows <= 30) {
                this.zoom_val = 20.0f;
                this.max_zoom = 510.0f;
            } else {
                this.zoom_val = 40.0f;
                this.max_zoom = 1020.0f;
            }
            // Dividing by the larger dimension keeps a non-square grid within width. With width
            // 1080 and a 20 by 20 grid, each cell is 54 px.
            this.cellWidth = this.width / Math.max(this.numRows, this.numColumns);
            this.originalSize.set(0.0f, 0.0f, this.width, this.width);
            // A new renderer and a fresh empty drawProgress are created on every call, so a bitmap
            // given to setDrawProgress or UpdatePreview must come after any setNumRows or
            // setNumColumns.
            this.canvasImageRenderer = new CanvasImageRenderer();
            // One pixel per cell: bitmap width is numRows and height is numColumns, matching
            // getPixel(row, column) with the first index as x.
            this.drawProgress = Bitmap.createBitmap(this.numRows, this.numColumns, Bitmap.Config.ARGB_8888);
            recalculateView();
            Log.d("RECT_TEST", "height: " + this.originalSize.height() + " width: " + this.originalSize.width());
        }
    }

    /**
     * Replaces drawProgress with the given bitmap, so later taps write into it, and renders it
     * into progress the same way UpdateDrawing does.
     */
    public void UpdatePreview(Bitmap bitmap) {
        this.drawProgress = bitmap;
        this.canvasImageRenderer.UpdateProgress(bitmap, new CanvasImageRenderer.CacheUpdateListener() {
            @Override
            public void onUpdate(Bitmap bitmap) {
                CustomView.this.progress = bitmap;
                CustomView.this.mCtx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomView.this.invalidate();
                    }
                });
            }
        });
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Runs once, at the first draw, when getWidth and getHeight hold the laid-out size; in the
        // constructor they are still 0.
        if (this.freshStart) {
            this.freshStart = false;
            recalculateView();
            refreshHint();
        }
        float startX = this.modifiedSize.left;
        float startY = this.modifiedSize.top;
        // i walks horizontally and j vertically, so gridList and colIndex are indexed as [x][y].
        for (int i = 0; i < getNumRows(); i++) {
            for (int j = 0; j < getNumColumns(); j++) {
                this.textPaint.setTextSize(this.textSize);
                // A zero in gridList marks a cell with nothing to paint; only non-zero cells get a
                // label and an outline.
                if (this.mCtx.gridList[i][j] != 0) {
                    this.index = this.mCtx.colIndex[i][j];
                    // One-digit labels start 0.31 of a cell in and longer labels 0.15, with the
                    // baseline at 0.72 of the cell height.
                    if (this.index < 10) {
                        canvas.drawText(String.valueOf(this.index), (i + 0.31f) * this.cellWidth + startX, (j + 0.72f) * this.cellWidth + startY, this.textPaint);
                    } else {
                        canvas.drawText(String.valueOf(this.index), (i + 0.15f) * this.cellWidth + startX, (j + 0.72f) * this.cellWidth + startY, this.textPaint);
                    }
                }
                this.p_left = (i * this.cellWidth) + startX;
                this.p_top = (j * this.cellWidth) + startY;
                this.p_right = ((i + 1) * this.cellWidth) + startX;
                this.p_bottom = ((j + 1) * this.cellWidth) + startY;
                if (this.mCtx.gridList[i][j] != 0) {
                    this.gridPaint.setAlpha(this.grid_alpha);
                    canvas.drawRect(this.p_left, this.p_top, this.p_right, this.p_bottom, this.gridPaint);
                }
            }
        }
        // Later layers cover earlier ones: labels and grid, then the picture faded by pic_alpha,
        // the hint at alpha 50, the progress, and the hidden overlay last.
        if (this.picture != null) {
            canvas.drawBitmap(this.picture, null, this.modifiedSize, this.picture_paint);
        }
        if (this.hintPicture != null) {
            canvas.drawBitmap(this.hintPicture, null, this.modifiedSize, this.hintPaint);
        }
        if (this.progress != null) {
            canvas.drawBitmap(this.progress, null, this.modifiedSize, this.progressPaint);
        }
        if (this.isHidden) {
            canvas.drawBitmap(this.hiddenBitmap, null, this.modifiedSize, this.hiddenPaint);
        }
    }

    /**
     * The return value of gestureDetector.onTouchEvent is not used; onTouchEvent always returns
     * true itself.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    /**
     * Maps the tap to a cell by subtracting the board origin and dividing by cellWidth. With left
     * 10, cellWidth 54 and touchX 120, (120 - 10) / 54 truncates to 2.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        float touchX = motionEvent.getX();
        float touchY = motionEvent.getY();
        if (this.draw) {
            int row = (int) ((touchX - this.modifiedSize.left) / this.cellWidth);
            int column = (int) ((touchY - this.modifiedSize.top) / this.cellWidth);
            if (row >= 0 && row < getNumRows() && column >= 0 && column < getNumColumns()) {
                // Skips empty cells, the no-selection value -1, and cells whose progress pixel
                // already equals the target.
                if (!(this.mCtx.gridList[row][column] == 0 || MyConstant.selected_color == -1 || this.mCtx.gridList[row][column] == this.drawProgress.getPixel(row, column))) {
                    // A correct colour is stored as is; a wrong one has its alpha scaled to 0.8,
                    // so the pixel differs from what a correct fill stores.
                    if (this.mCtx.gridList[row][column] == MyConstant.selected_color) {
                        UpdateDrawing(row, column, MyConstant.selected_color);
                    } else {
                        UpdateDrawing(row, column, adjustAlpha(MyConstant.selected_color, 0.8f));
                    }
                    // The selected colour is recorded even when it is wrong for the cell.
                    DrawListItem item = new DrawListItem(row, column, MyConstant.selected_color);
                    if (!isExist(item)) {
                        this.mCtx.drawList.add(item);
                    }
                }
            }
            invalidate();
            // The grid is checked after every tap, even one that changed nothing.
            this.mCtx.checkGrid(false, this.drawProgress);
            return true;
        }
        // Returns false while draw is off, for example during a pinch.
        return false;
    }

    /**
     * Turns on drag painting in onTouchEvent's ACTION_MOVE branch until ACTION_UP clears
     * longPress.
     */
    @Override
    public void onLongPress(MotionEvent motionEvent) {
        this.mCtx.mediaPlayer.playSound(R.raw.ding);
        this.longPress = true;
    }

    /**
     * Pans only when zoomed in and not drag painting. distanceX is the previous x minus the
     * current x, so a finger moving right lowers offsetX and moves the board right.
     */
    @Override
    public boolean onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2, float distanceX, float distanceY) {
        if (this.zoomFactor > 0.0f && !this.longPress) {
            this.offsetX += distanceX;
            this.offsetY += distanceY;
            Log.d("SCROLL_TEST", "offsetX: " + this.offsetX);
            recalculateView();
            return true;
        }
        // When the pan branch is skipped, a zoomFactor of 10 or less snaps the board back to
        // centre, and a negative zoomFactor is clamped to 0 first.
        if (this.zoomFactor <= 0.0f) {
            this.zoomFactor = 0.0f;
            center();
        }
        if (this.zoomFactor <= 10.0f) {
            center();
        }
        return false;
    }

    /**
     * Sets both renderer dimensions to the new width, keeping its output square; this needs the
     * renderer that the constructor's setRect created.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.canvasImageRenderer.setNewHeight(w);
        this.canvasImageRenderer.setNewWidth(w);
    }

    @Override
    public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Only the pinch direction matters: each call moves zoomFactor by one zoom_val step. The limit
     * is checked before the step, so from 500 with step 20 it reaches 520.
     */
    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        float scaleFactor = scaleGestureDetector.getScaleFactor();
        if (scaleFactor > 1.0f) {
            if (this.zoomFactor < this.max_zoom) {
                this.zoomFactor += this.zoom_val;
                this.mCtx.zoom = false;
                this.mCtx.setZoom();
                this.hiddenPaint.setAlpha(255);
            }
        } else if (this.zoomFactor > 0.0f) {
            this.zoomFactor -= this.zoom_val;
            this.mCtx.zoom = false;
            this.mCtx.setZoom();
            this.hiddenPaint.setAlpha(255);
            // Each zoom-out step removes a tenth of the pan, drawing the board back toward centre.
            this.offsetX -= this.offsetX / 10.0f;
            this.offsetY -= this.offsetY / 10.0f;
        } else {
            // Pinching in further at zoomFactor 0 tells the activity the board is fully zoomed out
            // and recentres it.
            this.mCtx.zoom = true;
            this.mCtx.setZoom();
            center();
        }
        // Small grids map zoom to alpha at half rate and large grids at quarter rate. zoomFactor
        // 200 on a small grid gives grid_alpha 100 and pic_alpha 155; pic_alpha is updated only
        // while the result stays at 255 or below.
        if (this.numRows <= 30) {
            if (this.zoomFactor / 2.0f <= 255.0f) {
                this.pic_alpha = (int) (255.0f - (this.zoomFactor / 2.0f));
            }
            this.grid_alpha = (int) (this.zoomFactor / 2.0f);
        } else {
            if (this.zoomFactor / 4.0f <= 255.0f) {
                this.pic_alpha = (int) (255.0f - (this.zoomFactor / 4.0f));
            }
            this.grid_alpha = (int) (this.zoomFactor / 4.0f);
        }
        Log.d("GRID_ALPHA", "grid_alpha: " + this.grid_alpha);
        // With the grid invisible, the hidden overlay is fully opaque; from grid_alpha 250 the
        // grid snaps to 255 and the overlay becomes transparent.
        if (this.grid_alpha <= 0) {
            this.grid_alpha = 0;
            this.hiddenPaint.setAlpha(255);
        }
        if (this.grid_alpha >= 250) {
            this.grid_alpha = 255;
            this.hiddenPaint.setAlpha(0);
        }
        this.picture_paint.setAlpha(this.pic_alpha);
        recalculateView();
        Log.d("SCALE_TEST", "onScale: " + scaleFactor);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        Log.d("SCALE_TEST", "scale begin...");
        this.scaleInProgress = true;
        this.draw = false;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        this.scaleInProgress = false;
        this.draw = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.scaleGestureDetector.onTouchEvent(event);
        this.gestureDetector.onTouchEvent(event);
        float touchX = event.getX();
        float touchY = event.getY();
        int action = event.getAction();
        // Both detectors have already seen the event, so taps, scrolls and scales are handled before this.
        if (action != MotionEvent.ACTION_UP) {
            if (action == MotionEvent.ACTION_MOVE) {
                // Drag painting needs draw on, one finger and a prior long press, and follows the
                // same cell rules as a tap.
                if (this.draw && event.getPointerCount() == 1 && this.longPress) {
                    int row = (int) ((touchX - this.modifiedSize.left) / this.cellWidth);
                    int column = (int) ((touchY - this.modifiedSize.top) / this.cellWidth);
                    if (row >= 0 && row < getNumRows() && column >= 0 && column < getNumColumns()) {
                        if (!(this.mCtx.gridList[row][column] == 0 || MyConstant.selected_color == -1 || this.mCtx.gridList[row][column] == this.drawProgress.getPixel(row, column))) {
                            if (this.mCtx.gridList[row][column] == MyConstant.selected_color) {
                                UpdateDrawing(row, column, MyConstant.selected_color);
                            } else {
                                UpdateDrawing(row, column, adjustAlpha(MyConstant.selected_color, 0.8f));
                            }
                            DrawListItem item = new DrawListItem(row, column, MyConstant.selected_color);
                            if (!isExist(item)) {
                                this.mCtx.drawList.add(item);
                                Log.d("DRAW_ANIMATION", row + " : " + column);
                            }
                        }
                    }
                    invalidate();
                }
            }
        } else {
            // Lifting the finger ends any drag, turns painting back on and checks the grid; any
            // exception from this opens TabActivity instead.
            try {
                this.draw = true;
                this.longPress = false;
                this.mCtx.checkGrid(false, this.drawProgress);
            } catch (Exception e) {
                getContext().startActivity(new Intent(getContext(), TabActivity.class));
            }
        }
        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Board side is base width plus zoomFactor times density, centred in the view and shifted by
     * the pan. Width 1080, zoomFactor 100, density 2.0 and a 1080 by 1600 view give size 1280,
     * left -100 and top 160.
     */
    public void recalculateView() {
        float size = this.originalSize.width() + (this.zoomFactor * this.scaleFactor);
        this.top = (getHeight() - size) / 2.0f;
        this.left = (getWidth() - size) / 2.0f;
        Log.d(this.TAG, "recalculateView: top: " + this.top + " left: " + this.left);
        this.modifiedSize.set(this.left - this.offsetX, this.top - this.offsetY, this.left + size - this.offsetX, this.top + size - this.offsetY);
        // For a 20-cell grid of size 1280, cellWidth is 64 and textSize is about 35.6.
        this.cellWidth = this.modifiedSize.width() / Math.max(this.numRows, this.numColumns);
        // The bottom is rebuilt from the width, keeping the bounds square.
        this.modifiedSize.set(this.left - this.offsetX, this.top - this.offsetY, this.left + size - this.offsetX, this.modifiedSize.width() + this.top - this.offsetY);
        this.textSize = this.cellWidth / 1.8f;
        invalidate();
    }

    /**
     * Builds a mask with a black pixel wherever tinyPicture matches the selected colour and
     * renders it at screen width as hintPicture. Without a selection the previous hint stays;
     * tinyPicture must span the grid or getPixel throws.
     */
    public void refreshHint() {
        if (MyConstant.selected_color != -1) {
            if (this.tempHint != null) {
                // The previous mask is recycled before being replaced, so its memory is freed
                // right away.
                this.tempHint.recycle();
                this.tempHint = null;
            }
            this.tempHint = Bitmap.createBitmap(getNumRows(), getNumColumns(), Bitmap.Config.ARGB_8888);
            for (int i = 0; i < getNumRows(); i++) {
                for (int j = 0; j < getNumColumns(); j++) {
                    if (this.tinyPicture.getPixel(i, j) == MyConstant.selected_color) {
                        this.tempHint.setPixel(i, j, Color.BLACK);
                    }
                }
            }
            this.imageRenderer = new ImageRenderer(this.tempHint, (int) this.width, (int) this.width, false);
            this.hintPicture = this.imageRenderer.getDrawingCache();
            invalidate();
        }
    }

    public void setDrawProgress(Bitmap bitmap) {
        this.drawProgress = bitmap;
    }

    public void setHidden(boolean hidden) {
        this.isHidden = hidden;
    }

    /**
     * Each setter reruns setRect, which also discards drawProgress and the renderer.
     */
    public void setNumColumns(int column) {
        this.numColumns = column;
        setRect();
    }

    public void setNumRows(int row) {
        this.numRows = row;
        setRect();
    }

    /**
     * Setting the picture or the progress also clears the pan.
     */
    public void setPicture(Bitmap bitmap) {
        this.picture = bitmap;
        center();
    }

    public void setProgressLarge(Bitmap bitmap) {
        this.progress = bitmap;
        center();
    }

    public void setTinyPicture(Bitmap bitmap) {
        this.tinyPicture = bitmap;
    }

    /**
     * true jumps to max_zoom and false to zoomFactor 0; pic_alpha is then recomputed from
     * zoomFactor. At max zoom both sizes give pic_alpha 0 and grid_alpha 255, since 510/2 and
     * 1020/4 are both 255.
     */
    public void setZoom(boolean zoom) {
        if (zoom) {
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
        this.offsetY = 0.0f;
        this.offsetX = 0.0f;
        recalculateView();
    }

    /**
     * Reads the screen width in pixels from DisplayManager as the unzoomed board side.
     */
    private void calculateSize() {
        this.width = DisplayManager.getScreenWidth(getContext());
    }

    public int getNumColumns() {
        return this.numColumns;
    }

    public int getNumRows() {
        return this.numRows;
    }
}
