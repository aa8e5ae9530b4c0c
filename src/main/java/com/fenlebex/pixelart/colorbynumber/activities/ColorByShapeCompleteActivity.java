package com.fenlebex.pixelart.colorbynumber.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlebex.pixelart.colorbynumber.R;
import com.fenlebex.pixelart.colorbynumber.customview.PixelShapeDrawing;
import com.fenlebex.pixelart.colorbynumber.media.MyMediaPlayer;
import com.fenlebex.pixelart.colorbynumber.utils.JsonManager;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;
import com.fenlebex.pixelart.colorbynumber.utils.ShapesPattern;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import org.json.JSONObject;

import java.io.File;
import java.util.Objects;

/**
 * Shown after a shape picture (KEY_PICTURE, with its mapping JSON text in KEY_SHAPE_MAPPING): the
 * picture drawn with its saved progress, an in-app review request, and the way back to the library.
 */
public class ColorByShapeCompleteActivity extends AppCompatActivity {

    public MyMediaPlayer mediaPlayer;
    public String file_path;
    public String shape_map_path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_by_shape_complete);

        mediaPlayer = new MyMediaPlayer(getApplicationContext());
        file_path = Objects.requireNonNull(getIntent().getExtras()).getString("KEY_PICTURE");
        shape_map_path = getIntent().getExtras().getString("KEY_SHAPE_MAPPING");

        showPicture();

        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaPlayer.playClickSound();
                takeBackToLibrary();
            }
        });

        // In-app review: BoundTaskCallback kind 0 hands the review info to onReviewInfoRequested.
        ReviewManager manager = ReviewManagerFactory.create(this);
        manager.requestReviewFlow().addOnCompleteListener(new BoundTaskCallback(this, manager, 0));
    }

    /**
     * Called by BoundTaskCallback (kind 0) when the review info request completes.
     */
    public static void onReviewInfoRequested(ColorByShapeCompleteActivity activity, ReviewManager manager, Task task) {
        if (task.isSuccessful()) {
            manager.launchReviewFlow(activity, (ReviewInfo) task.getResult())
                    .addOnCompleteListener(TaskCallbackDispatcher.COLOR_BY_SHAPE_REVIEW);
        } else {
            Log.d("REVIEW", "shape review info request failed");
        }
    }

    /**
     * Called by TaskCallbackDispatcher.COLOR_BY_SHAPE_REVIEW when the review flow ends.
     */
    public static void onReviewFlowCompleted(Task task) {
        Log.d("REVIEW", "shape review flow completed");
    }

    @Override
    public void onBackPressed() {
        takeBackToLibrary();
    }

    /**
     * Draws the picture as in ColorByShapeActivity's completion dialog: pixels [x][y] with white as
     * 0, the mapping, the progress from pr_<name>.json and the style's shapes.
     */
    private void showPicture() {
        Bitmap bitmap = BitmapFactory.decodeFile(file_path);
        if (bitmap == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[][] picture = new int[width][height];
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int pixel = bitmap.getPixel(i, j);
                picture[i][j] = pixel == Color.WHITE ? 0 : pixel;
            }
        }

        PixelShapeDrawing drawing = new PixelShapeDrawing(this, null);
        drawing.setNumColumns(height);
        drawing.setNumRows(width);
        drawing.setPicture(picture);
        drawing.setShapePattern(getShapeMapping(shape_map_path));
        drawing.setProgress(getProgress(file_path));
        drawing.setShapeStyle(getShapeStyle(shape_map_path));

        FrameLayout container = findViewById(R.id.picture_container);
        container.removeAllViews();
        container.addView(drawing);
    }

    /**
     * Cell triples of element 1 of the "shape" array, sized like the activity's; null on error.
     */
    private int[][] getShapeMapping(String json) {
        try {
            return getCells(new JSONObject(json).getJSONArray("shape").getJSONObject(1));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Saved progress "pr_<name>.json" in the "shapes" folder, or null when there is none.
     */
    private int[][] getProgress(String path) {
        String name = "pr_" + new File(path).getName().replace(".png", "") + ".json";
        String data = JsonManager.getData(this, "shapes", name);
        if (data == null) {
            return null;
        }
        try {
            return getCells(new JSONObject(data));
        } catch (Exception e) {
            return null;
        }
    }

    private int[][] getCells(JSONObject jsonObject) throws Exception {
        int cells = jsonObject.length() / 3;
        int[][] list = new int[cells][cells];
        for (int i = 0; i < cells; i++) {
            int r = Integer.parseInt(jsonObject.getString("row" + i));
            int c = Integer.parseInt(jsonObject.getString("col" + i));
            list[r][c] = Integer.parseInt(jsonObject.getString("shape" + i));
        }
        return list;
    }

    /**
     * Style 0..4 selects shape set 1..5, any other style set 6; set 1 when it can't be read.
     */
    private Bitmap[] getShapeStyle(String json) {
        int style = 0;
        try {
            style = new JSONObject(json).getJSONArray("shape").getJSONObject(0).getInt("style");
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (style) {
            case 0:
                return ShapesPattern.getInstance().getShape1(getApplicationContext());
            case 1:
                return ShapesPattern.getInstance().getShape2(getApplicationContext());
            case 2:
                return ShapesPattern.getInstance().getShape3(getApplicationContext());
            case 3:
                return ShapesPattern.getInstance().getShape4(getApplicationContext());
            case 4:
                return ShapesPattern.getInstance().getShape5(getApplicationContext());
            default:
                return ShapesPattern.getInstance().getShape6(getApplicationContext());
        }
    }

    /**
     * Opens the library tab in a fresh task.
     */
    private void takeBackToLibrary() {
        Intent intent = new Intent(ColorByShapeCompleteActivity.this, TabActivity.class);
        intent.putExtra(MyConstant.KEY_CATEGORY, MyConstant.CAT_LIBRARY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
