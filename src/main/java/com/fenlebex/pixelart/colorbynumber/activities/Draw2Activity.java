/*
 * Runs the decoration screen. onCreate reads the picture path and the extras it passes through,
 * builds the cell grid with loadPicture and hands it to ShapeDrawView; loadLists then fills three
 * rows whose items call setShape, setTexture or addNewSticker on that view. The texture row starts
 * without images until ShapeDrawView calls refreshTextureList, which fills the row's children by
 * index, so their order must match the textures array. itemSize sizes both the items and those
 * previews. Back and save both finish this activity and forward KEY_PICTURE, KEY_HIDDEN,
 * KEY_ACTIVITY and KEY_TAB unchanged.
 */
package com.fenlebex.pixelart.colorbynumber.activities;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlebex.pixelart.colorbynumber.R;
import com.fenlebex.pixelart.colorbynumber.customview.ShapeDrawView;
import com.fenlebex.pixelart.colorbynumber.media.MyMediaPlayer;
import com.fenlebex.pixelart.colorbynumber.tools.DisplayManager;
import com.fenlebex.pixelart.colorbynumber.tools.HideNavigation;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;

import java.io.File;

/**
 * The finished picture decorated on a ShapeDrawView: a shape for every cell, a texture over it and
 * stickers. Save hands the drawn bitmap to SavePictureActivity; back returns to DrawActivity.
 */
public class Draw2Activity extends AppCompatActivity implements View.OnClickListener {

    // The full-cell shape draws plain squares.
    private final int[] shapes = {R.drawable.d2_shape_square, R.drawable.d2_shape_circle,
            R.drawable.d2_shape_heart, R.drawable.d2_shape_diamond};
    // 0 removes the texture.
    private final int[] textures = {0, R.drawable.d2_texture_light, R.drawable.d2_texture_ring};
    private final int[] stickers = {R.drawable.d2_sticker_heart, R.drawable.d2_sticker_diamond};

    public ShapeDrawView shapeDrawView;
    public LinearLayout shape_list, texture_list, sticker_list;
    public MyMediaPlayer mediaPlayer;
    public String file_path;
    /**
     * These flags and tab_type are not used here; they are carried through so DrawActivity or
     * SavePictureActivity get the same values this screen was opened with.
     */
    private boolean isHidden, isFromMain;
    private int tab_type;
    private int itemSize;

    /**
     * The fixed 200 ms replaces whatever duration the animation resource declares.
     */
    private void animateClick(View view) {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.pop_in_low);
        anim.setDuration(200);
        view.startAnimation(anim);
    }

    /**
     * Saved progress (only correct cells) when there is one, else the picture. Transparent and
     * white pixels become -1, the unpainted cell of ShapeDrawView. Indexed [x][y] as in
     * DrawActivity.
     */
    private int[][] loadPicture() {
        // Only the file name is used to find the progress file, so two pictures with the same name
        // in different folders would share one.
        File picture = new File(file_path);
        // getDir opens the app-private "progress" directory and creates it if it does not exist.
        File directory = new ContextWrapper(this).getDir("progress", Context.MODE_PRIVATE);
        // decodeFile returns null when no progress file exists, which is what makes the fallback
        // below pick the original picture.
        Bitmap bitmap = BitmapFactory.decodeFile(new File(directory, "pr_" + picture.getName()).getAbsolutePath());
        if (bitmap == null)
            bitmap = BitmapFactory.decodeFile(file_path);
        // Indexed [x][y], so list.length is the bitmap width and list[x].length its height.
        int[][] list = new int[bitmap.getWidth()][bitmap.getHeight()];
        for (int x = 0; x < list.length; x++)
            for (int y = 0; y < list[x].length; y++) {
                int pixel = bitmap.getPixel(x, y);
                // The test looks at alpha alone: a fully transparent pixel becomes -1 whatever its
                // RGB, and every other pixel keeps its full ARGB value.
                list[x][y] = (Color.alpha(pixel) == 0) ? -1 : pixel;
            }
        return list;
    }

    /**
     * Items are square, itemSize on a side, with a tenth of that as left and right margin; for
     * example, a 1080 px screen gives 154 px items with 15 px margins.
     */
    private void addItem(LinearLayout parent, Bitmap bitmap, View.OnClickListener listener) {
        ImageView item = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
        // Children are appended in call order, which is the order refreshTextureList later relies
        // on.
        params.setMargins(itemSize / 10, 0, itemSize / 10, 0);
        item.setLayoutParams(params);
        item.setBackgroundColor(getResources().getColor(R.color.draw_bar));
        item.setImageBitmap(bitmap);
        item.setOnClickListener(listener);
        parent.addView(item);
    }

    /**
     * Shape, texture and sticker rows. The texture items get their previews in refreshTextureList.
     */
    private void loadLists() {
        // Each shape is decoded once here, and the listener holds that same Bitmap, so every tap
        // passes the same instance to setShape.
        for (final int shape : shapes) {
            final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), shape);
            addItem(shape_list, bitmap, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateClick(v);
                    mediaPlayer.playClickSound();
                    shapeDrawView.setShape(bitmap);
                }
            });
        }
        for (final int texture : textures) {
            // No image yet, because a texture preview needs the rendered picture, which exists
            // only after the view's first draw.
            addItem(texture_list, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateClick(v);
                    mediaPlayer.playClickSound();
                    // The resource id is handed over as is, including 0 for the item that removes
                    // the texture.
                    shapeDrawView.setTexture(texture);
                }
            });
        }
        // Stickers show their own image as the preview, and every tap adds another sticker rather
        // than replacing one.
        for (final int sticker : stickers) {
            addItem(sticker_list, BitmapFactory.decodeResource(getResources(), sticker), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateClick(v);
                    mediaPlayer.playClickSound();
                    shapeDrawView.addNewSticker(getResources().getDrawable(sticker));
                }
            });
        }
    }

    /**
     * Called by ShapeDrawView on its first draw with the rendered picture: each texture item shows
     * the picture under that texture.
     */
    public void refreshTextureList(Bitmap bitmap) {
        // The whole picture is scaled into one itemSize square, so a picture that is not square is
        // stretched in the preview.
        Rect rect = new Rect(0, 0, itemSize, itemSize);
        // Child i of texture_list is the item created for textures[i] in loadLists, so this must
        // run after loadLists.
        for (int i = 0; i < textures.length; i++) {
            Bitmap preview = Bitmap.createBitmap(itemSize, itemSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(preview);
            canvas.drawBitmap(bitmap, null, rect, null);
            // The first entry is 0, so its preview shows the bare picture with nothing drawn over
            // it.
            if (textures[i] != 0)
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), textures[i]), null, rect, null);
            ((ImageView) texture_list.getChildAt(i)).setImageBitmap(preview);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // The extras let a new DrawActivity reopen the same picture with the same settings when
        // none is left below to be brought back.
        Intent intent = new Intent(Draw2Activity.this, DrawActivity.class);
        intent.putExtra("KEY_PICTURE", file_path);
        intent.putExtra("KEY_HIDDEN", isHidden);
        intent.putExtra("KEY_ACTIVITY", isFromMain);
        intent.putExtra("KEY_TAB", tab_type);
        // Goes back to the DrawActivity below when there is one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Both buttons get the pop animation and click sound before the id decides what to do.
        animateClick(v);
        mediaPlayer.playClickSound();
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.save:
                // A copy, because the view repaints its own bitmap on every draw.
                MyConstant.save_bitmap = shapeDrawView.mDrawBitmap.copy(Bitmap.Config.ARGB_8888, false);
                Intent intent = new Intent(Draw2Activity.this, SavePictureActivity.class);
                intent.putExtra("KEY_PICTURE", file_path);
                intent.putExtra("KEY_HIDDEN", isHidden);
                intent.putExtra("KEY_ACTIVITY", isFromMain);
                intent.putExtra("KEY_TAB", tab_type);
                // Finishing first keeps this screen off the back stack, so leaving
                // SavePictureActivity does not return here.
                finish();
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw2);

        mediaPlayer = new MyMediaPlayer(this);
        Bundle extras = getIntent().getExtras();
        file_path = extras.getString("KEY_PICTURE");
        isHidden = extras.getBoolean("KEY_HIDDEN");
        // Missing KEY_ACTIVITY counts as coming from the main screen; tab_type is read only
        // otherwise and stays 0 in that case.
        isFromMain = extras.getBoolean("KEY_ACTIVITY", true);
        if (!isFromMain)
            tab_type = extras.getInt("KEY_TAB", 0);
        // A seventh of the screen width, shared by the row items and the texture previews.
        itemSize = DisplayManager.getScreenWidth(this) / 7;

        shapeDrawView = findViewById(R.id.shape_view);
        shape_list = findViewById(R.id.shape_list);
        texture_list = findViewById(R.id.texture_list);
        sticker_list = findViewById(R.id.sticker_list);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);

        // The grid must be set before the view's first layout, which creates its bitmap.
        int[][] list = loadPicture();
        // Columns come from the inner length and rows from the outer one: a 32 x 48 bitmap gives
        // list[32][48], so 48 columns and 32 rows.
        shapeDrawView.setNumColumns(list[0].length);
        shapeDrawView.setNumRows(list.length);
        shapeDrawView.setPicture(list);
        loadLists();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, not once, so the bars are hidden again after returning from
        // another screen.
        HideNavigation.hideBackButtonBar(this);
    }
}
