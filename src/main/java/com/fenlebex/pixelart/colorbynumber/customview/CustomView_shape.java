package com.fenlebex.pixelart.colorbynumber.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.Nullable;

import com.fenlebex.pixelart.colorbynumber.R;
import com.fenlebex.pixelart.colorbynumber.activities.ColorByShapeActivity;
import com.fenlebex.pixelart.colorbynumber.tools.DisplayManager;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;

/**
 * The board of ColorByShapeActivity. list holds the placed shape per cell (-1 = empty), indexed
 * [x][y] like the activity's gridList and shapePattern; only the first numRows x numColumns cells
 * are used. A tap, or a drag after a long press, places MyConstant.selected_shape on a non-blank
 * cell that does not already hold its target shape. A correct placement calls updateList(true);
 * lifting the finger calls checkGrid(false). Pinch zooms, a drag pans while zoomed.
 */
public class CustomView_shape extends View implements ScaleGestureDetector.OnScaleGestureListener,
        GestureDetector.OnGestureListener {
    public int[][] list;
    public int[][] shapePattern;
    public Bitmap[] shapeStyle;
    public float cellWidth;
    public float width;
    public float zoom_val = 20.0f;
    public float max_zoom = 510.0f;
    public float zoomFactor;
    public float scaleFactor;
    public float offsetX;
    public float offsetY;
    public float left;
    public float top;
    public boolean draw;
    public boolean longPress;
    private ColorByShapeActivity mCtx;
    private int numColumns;
    private int numRows;
    private RectF originalSize;
    private RectF modifiedSize;
    private RectF cell;
    private Paint gridPaint;
    private Paint shapePaint;
    private Paint wrongPaint;
    private Paint hintPaint;
    private Paint selectedHintPaint;
    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector gestureDetector;

    public CustomView_shape(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mCtx = (ColorByShapeActivity) context;
        this.scaleGestureDetector = new ScaleGestureDetector(context, this);
        this.gestureDetector = new GestureDetector(context, this);
        this.scaleFactor = context.getResources().getDisplayMetrics().density;
        this.gridPaint = new Paint();
        this.gridPaint.setStyle(Paint.Style.STROKE);
        this.gridPaint.setColor(0xFFE0E0E0);
        this.shapePaint = new Paint();
        this.shapePaint.setAntiAlias(true);
        this.shapePaint.setFilterBitmap(true);
        // A wrong shape stays visible at 80% alpha, like a wrong colour in CustomView.
        this.wrongPaint = new Paint(this.shapePaint);
        this.wrongPaint.setAlpha(204);
        // Target shapes of empty cells are faint hints; those of the selected shape stand out.
        this.hintPaint = new Paint(this.shapePaint);
        this.hintPaint.setAlpha(50);
        this.selectedHintPaint = new Paint(this.shapePaint);
        this.selectedHintPaint.setAlpha(130);
        this.originalSize = new RectF();
        this.modifiedSize = new RectF();
        this.cell = new RectF();
        this.zoomFactor = 0.0f;
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        this.draw = true;
        // The board's base side is the screen width until the view is laid out.
        this.width = DisplayManager.getScreenWidth(getContext());
        setNumRows(20);
        setNumColumns(20);
    }

    private void setRect() {
        if (this.numRows != 0 && this.numColumns != 0) {
            if (this.numRows <= 30) {
                this.zoom_val = 20.0f;
                this.max_zoom = 510.0f;
            } else {
                this.zoom_val = 40.0f;
                this.max_zoom = 1020.0f;
            }
            this.originalSize.set(0.0f, 0.0f, this.width, this.width);
            recalculateView();
        }
    }

    private void center() {
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        recalculateView();
    }

    /**
     * Places the selected shape on cell (x, y). Blank cells, cells already holding their target
     * and taps with no shape selected are ignored.
     */
    private void placeShape(int x, int y) {
        if (x < 0 || x >= this.numRows || y < 0 || y >= this.numColumns || this.list == null) {
            return;
        }
        int shape = MyConstant.selected_shape;
        if (this.mCtx.gridList[x][y] == 0 || shape == -1 || this.list[x][y] == this.shapePattern[x][y] || this.list[x][y] == shape) {
            return;
        }
        this.list[x][y] = shape;
        if (shape == this.shapePattern[x][y]) {
            this.mCtx.updateList(true);
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (this.list == null || this.shapePattern == null || this.shapeStyle == null) {
            return;
        }
        for (int i = 0; i < this.numRows; i++) {
            for (int j = 0; j < this.numColumns; j++) {
                int color = this.mCtx.gridList[i][j];
                if (color == 0) {
                    continue;
                }
                this.cell.set(this.modifiedSize.left + i * this.cellWidth, this.modifiedSize.top + j * this.cellWidth,
                        this.modifiedSize.left + (i + 1) * this.cellWidth, this.modifiedSize.top + (j + 1) * this.cellWidth);
                canvas.drawRect(this.cell, this.gridPaint);
                int target = this.shapePattern[i][j];
                int placed = this.list[i][j];
                if (placed == target) {
                    // A correct shape takes the picture's colour.
                    this.shapePaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
                    canvas.drawBitmap(this.shapeStyle[placed], null, this.cell, this.shapePaint);
                } else if (placed != -1) {
                    canvas.drawBitmap(this.shapeStyle[placed], null, this.cell, this.wrongPaint);
                } else if (target == MyConstant.selected_shape) {
                    canvas.drawBitmap(this.shapeStyle[target], null, this.cell, this.selectedHintPaint);
                } else {
                    canvas.drawBitmap(this.shapeStyle[target], null, this.cell, this.hintPaint);
                }
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        if (this.draw) {
            int x = (int) Math.floor((motionEvent.getX() - this.modifiedSize.left) / this.cellWidth);
            int y = (int) Math.floor((motionEvent.getY() - this.modifiedSize.top) / this.cellWidth);
            // checkGrid follows on ACTION_UP in onTouchEvent.
            placeShape(x, y);
            return true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        this.mCtx.mediaPlayer.playSound(R.raw.ding);
        this.longPress = true;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2, float distanceX, float distanceY) {
        // Pans only while zoomed in and not placing shapes by a long-press drag.
        if (this.zoomFactor > 0.0f && !this.longPress) {
            this.offsetX += distanceX;
            this.offsetY += distanceY;
            recalculateView();
            return true;
        }
        if (this.zoomFactor <= 10.0f) {
            this.zoomFactor = Math.max(this.zoomFactor, 0.0f);
            center();
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The board is a square that fits the view.
        if (w > 0 && h > 0) {
            this.width = Math.min(w, h);
            setRect();
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        // One zoom_val step per scale event; the activity's zoom icon follows.
        if (scaleGestureDetector.getScaleFactor() > 1.0f) {
            if (this.zoomFactor < this.max_zoom) {
                this.zoomFactor += this.zoom_val;
                this.mCtx.zoom = false;
                this.mCtx.setZoom();
            }
        } else if (this.zoomFactor > 0.0f) {
            this.zoomFactor -= this.zoom_val;
            this.mCtx.zoom = false;
            this.mCtx.setZoom();
            this.offsetX -= this.offsetX / 10.0f;
            this.offsetY -= this.offsetY / 10.0f;
        } else {
            this.zoomFactor = 0.0f;
            this.mCtx.zoom = true;
            this.mCtx.setZoom();
            center();
        }
        recalculateView();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        this.draw = false;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        this.draw = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.scaleGestureDetector.onTouchEvent(event);
        this.gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            // Drag placing needs a prior long press and exactly one finger.
            if (this.draw && this.longPress && event.getPointerCount() == 1) {
                int x = (int) Math.floor((event.getX() - this.modifiedSize.left) / this.cellWidth);
                int y = (int) Math.floor((event.getY() - this.modifiedSize.top) / this.cellWidth);
                placeShape(x, y);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            this.draw = true;
            this.longPress = false;
            this.mCtx.checkGrid(false);
        }
        return true;
    }

    /**
     * Side of the scaled board: base width plus zoomFactor times display density, centred in the
     * view and moved by the pan offset.
     */
    public void recalculateView() {
        float size = this.originalSize.width() + (this.zoomFactor * this.scaleFactor);
        this.top = (getHeight() - size) / 2.0f;
        this.left = (getWidth() - size) / 2.0f;
        if (getWidth() == 0) {
            this.top = 0.0f;
            this.left = 0.0f;
        }
        this.modifiedSize.set(this.left - this.offsetX, this.top - this.offsetY,
                this.left + size - this.offsetX, this.top + size - this.offsetY);
        this.cellWidth = size / Math.max(this.numRows, this.numColumns);
        invalidate();
    }

    public void setNumColumns(int column) {
        this.numColumns = column;
        setRect();
    }

    public void setNumRows(int row) {
        this.numRows = row;
        setRect();
    }

    /**
     * Takes the progress array as the board's own list and redraws.
     */
    public void setPicture(int[][] progress) {
        this.list = progress;
        invalidate();
    }

    public void setShapePattern(int[][] shapePattern) {
        this.shapePattern = shapePattern;
        invalidate();
    }

    public void setShapeStyle(Bitmap[] shapeStyle) {
        this.shapeStyle = shapeStyle;
        invalidate();
    }

    /**
     * Jumps to full zoom or back to none and clears the pan.
     */
    public void setZoom(boolean zoom) {
        if (zoom) {
            this.zoomFactor = this.max_zoom;
        } else {
            this.zoomFactor = 0.0f;
        }
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        recalculateView();
    }
}
