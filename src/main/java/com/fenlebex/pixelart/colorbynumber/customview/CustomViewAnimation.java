package com.fenlebex.pixelart.colorbynumber.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.fenlebex.pixelart.colorbynumber.activities.DrawActivity;
import com.fenlebex.pixelart.colorbynumber.model.DrawListItem;

import java.util.List;

/**
 * Preview of the completion dialog. Grids are indexed [x][y] like DrawActivity.gridList; 0 is an
 * empty cell. Not animating, it shows the progress; animating, it starts empty and animateDraw
 * paints DrawActivity.drawList entries one step at a time. The grey target can be shown beneath.
 */
public class CustomViewAnimation extends View {
    /**
     * Next drawList entry to paint.
     */
    public int index;
    private int[][] picture;
    private int[][] progress;
    private int[][] animList;
    private int numColumns, numRows;
    private boolean showGreyPic, fromDraw, animate;
    private Paint paint = new Paint();

    public CustomViewAnimation(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setPicture(int[][] picture) {
        this.picture = picture;
        invalidate();
    }

    public void setProgressPicture(int[][] progress) {
        this.progress = progress;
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

    public void setShowGreyPic(boolean showGreyPic) {
        this.showGreyPic = showGreyPic;
        invalidate();
    }

    /**
     * True takes the replayed cells from the hosting DrawActivity's drawList.
     */
    public void setFromDraw(boolean fromDraw) {
        this.fromDraw = fromDraw;
    }

    /**
     * Turning animation on starts from an empty picture; turning it off shows the progress again.
     */
    public void setAnimate(boolean animate) {
        this.animate = animate;
        if (animate) {
            index = 0;
            animList = new int[numRows][numColumns];
        }
        invalidate();
    }

    /**
     * Paints the entries from index through count, so no entry is skipped when the caller's
     * counter starts at 1.
     */
    public void animateDraw(int count) {
        if (!fromDraw || animList == null)
            return;
        List<DrawListItem> list = ((DrawActivity) getContext()).drawList;
        for (; index <= count && index < list.size(); index++) {
            DrawListItem item = list.get(index);
            if (item.getX() < numRows && item.getY() < numColumns)
                animList[item.getX()][item.getY()] = item.getColor();
        }
        invalidate();
    }

    private static int grey(int color) {
        int g = (int) (0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color));
        return Color.rgb(g, g, g);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        if (numRows == 0 || numColumns == 0)
            return;
        float cellWidth = Math.min(getWidth(), getHeight()) / (float) Math.max(numRows, numColumns);
        int[][] cells = animate ? animList : progress;
        for (int i = 0; i < numRows; i++) {
            for (int j = 0; j < numColumns; j++) {
                int color = 0;
                if (cells != null && cells[i][j] != 0)
                    color = cells[i][j];
                else if (showGreyPic && picture != null && picture[i][j] != 0)
                    color = grey(picture[i][j]);
                if (color != 0) {
                    paint.setColor(color);
                    canvas.drawRect(i * cellWidth, j * cellWidth, (i + 1) * cellWidth, (j + 1) * cellWidth, paint);
                }
            }
        }
    }
}
