/*
 * Turns a photo into a colour-by-number game. onCreate asks a camera or gallery app for a picture,
 * and only on a fresh start; onActivityResult takes the bitmap, pixelate reduces it to a small
 * grid of few colours, and setUpGame builds gridList, colIndex, progress and the numbered palette,
 * then creates the board and the colour list. BoardView draws from those arrays and sends taps and
 * drags to paint, which writes progress, marks finished colours, moves the selection and refreshes
 * the adapter. The selected colour lives in the static MyConstant.selected_color, which both paint
 * and onDraw read. Every failure path ends in goBack.
 */
package com.fenlebex.pixelart.colorbynumber.activities.click_play;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlebex.pixelart.colorbynumber.R;
import com.fenlebex.pixelart.colorbynumber.activities.TabActivity;
import com.fenlebex.pixelart.colorbynumber.adapters.ColorListAdapterClickPlay;
import com.fenlebex.pixelart.colorbynumber.media.MyMediaPlayer;
import com.fenlebex.pixelart.colorbynumber.model.Colors;
import com.fenlebex.pixelart.colorbynumber.tools.DisplayManager;
import com.fenlebex.pixelart.colorbynumber.tools.HideNavigation;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Colour by number on a photo: MyConstant.KEY_TYPE "camera" or "gallery" picks the program asked
 * for the picture, which becomes a SIZE x SIZE pixel picture with a numbered palette.
 */
public class ClickplayActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The two request codes let onActivityResult tell where the returned picture came from.
     */
    private static final int REQUEST_CAMERA = 101;
    private static final int REQUEST_GALLERY = 102;
    // cells per side of the pixel picture
    private static final int SIZE = 32;

    public ImageView iv_back, iv_bg_fill;
    public FrameLayout drawing_board;
    public RecyclerView recyclerView;
    public ColorListAdapterClickPlay adapter;
    public MyMediaPlayer mediaPlayer;
    /**
     * The entry at index i carries palette number i + 1, which is the number drawn in its cells.
     */
    public ArrayList<Colors> colorList = new ArrayList<>();
    /**
     * Position of the selected colour in colorList.
     */
    public int listIndex;
    /**
     * Target colours [x][y]; 0 marks a blank (white) cell.
     */
    public int[][] gridList;
    /**
     * 1-based palette number of each cell.
     */
    public int[][] colIndex;
    /**
     * Painted colours [x][y]; 0 = not painted yet.
     */
    public int[][] progress;
    /**
     * Stays null until setUpGame succeeds, which is why refreshView checks it.
     */
    public BoardView board;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clickplay);
        mediaPlayer = new MyMediaPlayer(this);
        iv_back = findViewById(R.id.back);
        iv_bg_fill = findViewById(R.id.bg_fill);
        drawing_board = findViewById(R.id.drawing_board);
        recyclerView = findViewById(R.id.recyclerView);
        iv_back.setOnClickListener(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // After a recreation, no new picture is requested.
        if (savedInstanceState == null)
            requestPicture(getIntent().getStringExtra(MyConstant.KEY_TYPE));
    }

    @Override
    public void onResume() {
        super.onResume();
        HideNavigation.hideBackButtonBar(this);
    }

    @Override
    public void onClick(View view) {
        mediaPlayer.playClickSound();
        // Only the back button has this listener, so every click makes the sound but only back
        // acts.
        if (view.getId() == R.id.back)
            onBackPressed();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Back to the screen that opened this one; GalleryActivity closes itself, so then the
     * library is opened instead.
     */
    private void goBack() {
        // When no screen lies below in the task, finishing alone would close the app, so the
        // library is started first.
        if (isTaskRoot())
            startActivity(new Intent(this, TabActivity.class).putExtra(MyConstant.KEY_CATEGORY, MyConstant.CAT_LIBRARY));
        finish();
    }

    private void requestPicture(String type) {
        Intent intent;
        int request;
        // Any other value, null included, asks for a gallery picture.
        if ("camera".equals(type)) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            request = REQUEST_CAMERA;
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            request = REQUEST_GALLERY;
        }
        try {
            // The request code comes back to onActivityResult together with the result.
            startActivityForResult(intent, request);
        } catch (Exception e) {
            // no camera / gallery app, or the camera permission is missing
            centerToast(getString(R.string.click_no_picture));
            // Leaves the screen, since there is no picture to play.
            goBack();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap photo = null;
        // A cancelled pick or an empty result leaves photo null and ends in goBack below.
        if (resultCode == RESULT_OK && data != null) {
            try {
                if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
                    // without EXTRA_OUTPUT the camera returns a small bitmap in "data"
                    photo = (Bitmap) data.getExtras().get("data");
                } else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    // decodeStream gives null for content that is not an image, which also leads
                    // to goBack.
                    photo = BitmapFactory.decodeStream(in);
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (photo == null) {
            goBack();
            return;
        }
        // The game is built only from the reduced picture, never from the original photo.
        setUpGame(pixelate(photo));
    }

    /**
     * Centre square of the photo scaled to SIZE x SIZE, each channel reduced to 4 levels so the
     * palette stays short.
     */
    private Bitmap pixelate(Bitmap photo) {
        // The square is cut from the centre: a 640 x 480 photo gives side 480 with x offset 80 and
        // y offset 0.
        int side = Math.min(photo.getWidth(), photo.getHeight());
        Bitmap square = Bitmap.createBitmap(photo, (photo.getWidth() - side) / 2, (photo.getHeight() - side) / 2, side, side);
        // The scaled result is copied into a mutable ARGB_8888 bitmap because setPixel below needs
        // a mutable bitmap.
        Bitmap small = Bitmap.createScaledBitmap(square, SIZE, SIZE, true).copy(Bitmap.Config.ARGB_8888, true);
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                int c = small.getPixel(x, y);
                // Color.rgb makes every pixel opaque, so no cell colour can equal 0, which the
                // grids use as blank.
                small.setPixel(x, y, Color.rgb(level(Color.red(c)), level(Color.green(c)), level(Color.blue(c))));
            }
        }
        return small;
    }

    private int level(int channel) {
        // Rounds a channel to the nearest of 0, 85, 170 and 255: 200 / 85 = 2.35 gives 170, and
        // 230 / 85 = 2.71 gives 255. That allows at most 64 colours, and pure white becomes blank.
        return Math.round(channel / 85f) * 85;
    }

    /**
     * Palette numbers follow first appearance, as in DrawActivity; white cells stay blank.
     */
    private void setUpGame(Bitmap picture) {
        // New arrays on every setup, so nothing from an earlier picture remains.
        gridList = new int[SIZE][SIZE];
        colIndex = new int[SIZE][SIZE];
        progress = new int[SIZE][SIZE];
        colorList.clear();
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                int c = picture.getPixel(x, y);
                // Only exact white is blank; every other colour is opaque after pixelate and never
                // 0.
                gridList[x][y] = c == Color.WHITE ? 0 : c;
                if (gridList[x][y] != 0) {
                    int i = getListPosition(c);
                    if (i == -1) {
                        // Palette numbers run 1, 2, 3 in the order colours are first met, scanning
                        // column by column because x is the outer loop.
                        colorList.add(new Colors(colorList.size() + 1, c, false, 0));
                        i = colorList.size() - 1;
                    }
                    // Each non-blank cell adds one to its colour's count, so a colour ends with
                    // the number of cells that need it.
                    colorList.get(i).setMaxCount(colorList.get(i).getMaxCount() + 1);
                    colIndex[x][y] = i + 1;
                }
            }
        }
        // An all-white picture leaves nothing to paint.
        if (colorList.isEmpty()) {
            centerToast(getString(R.string.click_no_picture));
            goBack();
            return;
        }
        board = new BoardView(this);
        drawing_board.removeAllViews();
        // Wrap-content size lets BoardView.onMeasure choose a square that fits the space.
        drawing_board.addView(board, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        listIndex = 0;
        adapter = new ColorListAdapterClickPlay(this, colorList);
        recyclerView.setAdapter(adapter);
        // The first palette colour starts selected and tints the fill indicator.
        MyConstant.selected_color = colorList.get(listIndex).getColor();
        iv_bg_fill.setColorFilter(MyConstant.selected_color);
    }

    private int getListPosition(int color) {
        for (int i = 0; i < colorList.size(); i++)
            if (colorList.get(i).getColor() == color)
                return i;
        return -1;
    }

    /**
     * Redraws the board after the palette selection changed (its cells are marked).
     */
    public void refreshView() {
        if (board != null)
            board.invalidate();
    }

    /**
     * A right colour fills the cell; a wrong one shows faded. Finishing a colour moves on to the
     * next unfinished one; finishing all of them ends the picture.
     */
    private void paint(int x, int y) {
        // Blank cells, no selection (-1) and cells already right are ignored; a cell painted wrong
        // can still be painted again.
        if (gridList[x][y] == 0 || MyConstant.selected_color == -1 || progress[x][y] == gridList[x][y])
            return;
        int color = MyConstant.selected_color;
        if (gridList[x][y] == color) {
            progress[x][y] = color;
        } else {
            // Alpha 204 of 255 is 80 percent opacity, so a wrong colour shows faded and onDraw
            // keeps its number on it.
            progress[x][y] = Color.argb(204, Color.red(color), Color.green(color), Color.blue(color));
        }
        board.invalidate();
        int i = getListPosition(color);
        // Completion is checked only when this stroke was correct, and only once every cell
        // needing the colour holds it.
        if (i == -1 || gridList[x][y] != color || getCountDrawn(color) < colorList.get(i).getMaxCount())
            return;
        colorList.get(i).setComplete(true);
        int next = -1;
        // The search starts at k = 0, the colour just finished, so the first match is the next
        // unfinished colour after i, wrapping around. With 4 colours, i = 2 just finished, colour
        // 3 done and colour 0 not, k = 1 skips 3 and k = 2 picks 0.
        for (int k = 0; k < colorList.size(); k++)
            if (!colorList.get((i + k) % colorList.size()).isComplete()) {
                next = (i + k) % colorList.size();
                break;
            }
        // -1 means every palette colour is complete.
        if (next == -1) {
            mediaPlayer.playSound(R.raw.complete);
            centerToast(getString(R.string.click_picture_complete));
        } else {
            mediaPlayer.playSound(R.raw.ding);
            listIndex = next;
            MyConstant.selected_color = colorList.get(next).getColor();
            iv_bg_fill.setColorFilter(MyConstant.selected_color);
        }
        // The list is refreshed in both cases so it shows the completed mark and the new
        // selection.
        adapter.refresh(colorList);
    }

    /**
     * Scans all SIZE x SIZE cells, 1024 of them, on every correct stroke that reaches the
     * completion check.
     */
    private int getCountDrawn(int color) {
        int count = 0;
        for (int x = 0; x < SIZE; x++)
            for (int y = 0; y < SIZE; y++)
                if (gridList[x][y] == color && progress[x][y] == color)
                    count++;
        return count;
    }

    private void centerToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The square board: painted cells in their colour, the others pale grey with their number;
     * cells of the selected colour are darker. A tap or a drag paints.
     */
    public class BoardView extends View {
        /**
         * The paints are created once and reused so onDraw allocates nothing per cell.
         */
        private final Paint cellPaint = new Paint();
        private final Paint gridPaint = new Paint();
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public BoardView(Context context) {
            super(context);
            gridPaint.setStyle(Paint.Style.STROKE);
            gridPaint.setColor(Color.LTGRAY);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // An unspecified width falls back to the screen width; an unspecified or zero height
            // makes the side equal the width. Otherwise the smaller side wins: 1080 x 1400 gives a
            // 1080 square.
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
                w = DisplayManager.getScreenWidth(getContext());
            int side = (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || h == 0) ? w : Math.min(w, h);
            setMeasuredDimension(side, side);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.WHITE);
            // Cell size in pixels: a 1080 px board gives 33.75 px cells and 18.75 px text.
            float cell = (float) getWidth() / SIZE;
            textPaint.setTextSize(cell / 1.8f);
            for (int x = 0; x < SIZE; x++) {
                for (int y = 0; y < SIZE; y++) {
                    // Blank cells get no fill, number or outline, so they stay plain white.
                    if (gridList[x][y] == 0)
                        continue;
                    float left = x * cell, top = y * cell;
                    // Any painted value is drawn, right or faded wrong; a right one then skips the
                    // number below.
                    if (progress[x][y] != 0) {
                        cellPaint.setColor(progress[x][y]);
                        canvas.drawRect(left, top, left + cell, top + cell, cellPaint);
                    }
                    if (progress[x][y] != gridList[x][y]) {
                        if (progress[x][y] == 0) {
                            // Unpainted cells of the selected colour are grey, the rest very light
                            // grey, so the cells still to fill stand out.
                            cellPaint.setColor(gridList[x][y] == MyConstant.selected_color ? Color.GRAY : 0xFFEEEEEE);
                            canvas.drawRect(left, top, left + cell, top + cell, cellPaint);
                        }
                        // The baseline at 0.7 of the cell height places the text near its vertical
                        // centre.
                        canvas.drawText(String.valueOf(colIndex[x][y]), left + cell / 2f, top + cell * 0.7f, textPaint);
                    }
                    // The outline is drawn last so it sits on top of the fill.
                    canvas.drawRect(left, top, left + cell, top + cell, gridPaint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            // Down and move both paint, so a drag fills every cell it crosses; touches with more
            // than one finger are ignored.
            if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && event.getPointerCount() == 1) {
                float cell = (float) getWidth() / SIZE;
                // The int cast rounds toward zero, so an x of -0.5 would give cell 0.
                int x = (int) (event.getX() / cell);
                int y = (int) (event.getY() / cell);
                // The raw coordinates are checked too because of that rounding, so touches just
                // left of or above the board paint nothing.
                if (x >= 0 && x < SIZE && y >= 0 && y < SIZE && event.getX() >= 0 && event.getY() >= 0)
                    paint(x, y);
            }
            // Returning true keeps move events coming after the first down.
            return true;
        }
    }
}
