package com.fenlebex.pixelart.colorbynumber.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlebex.pixelart.colorbynumber.R;
import com.fenlebex.pixelart.colorbynumber.media.MyMediaPlayer;
import com.fenlebex.pixelart.colorbynumber.render.ImageRenderer;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.util.Objects;

/**
 * Shown after the fourth part of a story (KEY_DIRECTORY): the four parts with their progress, an
 * in-app review request, and the way back to the library.
 */
public class StoryCompleteActivity extends AppCompatActivity {

    public MyMediaPlayer mediaPlayer;
    public String directory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_complete);

        mediaPlayer = new MyMediaPlayer(getApplicationContext());
        directory = Objects.requireNonNull(getIntent().getExtras()).getString("KEY_DIRECTORY");

        // Part k is "k.png" with its progress "pr_k.png", drawn as in StoryPlayActivity's dialog.
        int[] parts = {R.id.part1, R.id.part2, R.id.part3, R.id.part4};
        int[] progress = {R.id.progress1, R.id.progress2, R.id.progress3, R.id.progress4};
        for (int i = 0; i < 4; i++) {
            Bitmap picture = getPicture(i + ".png");
            if (picture != null)
                ((ImageView) findViewById(parts[i])).setImageBitmap(new ImageRenderer(picture, 200, 200, true).getDrawingCache());
            Bitmap pr = getPicture("pr_" + i + ".png");
            if (pr != null)
                ((ImageView) findViewById(progress[i])).setImageBitmap(new ImageRenderer(pr, 200, 200, false).getDrawingCache());
        }

        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaPlayer.playClickSound();
                takeBackToLibrary();
            }
        });

        // In-app review: BoundTaskCallback kind 1 hands the review info to onReviewInfoRequested.
        ReviewManager manager = ReviewManagerFactory.create(this);
        manager.requestReviewFlow().addOnCompleteListener(new BoundTaskCallback(this, manager, 1));
    }

    /**
     * Called by BoundTaskCallback (kind 1) when the review info request completes.
     */
    public static void onReviewInfoRequested(StoryCompleteActivity activity, ReviewManager manager, Task task) {
        if (task.isSuccessful()) {
            manager.launchReviewFlow(activity, (ReviewInfo) task.getResult())
                    .addOnCompleteListener(TaskCallbackDispatcher.STORY_REVIEW);
        } else {
            Log.d("REVIEW", "story review info request failed");
        }
    }

    /**
     * Called by TaskCallbackDispatcher.STORY_REVIEW when the review flow ends.
     */
    public static void onReviewFlowCompleted(Task task) {
        Log.d("REVIEW", "story review flow completed");
    }

    @Override
    public void onBackPressed() {
        takeBackToLibrary();
    }

    private Bitmap getPicture(String file) {
        File imgFile = new File(directory, file);
        if (imgFile.exists())
            return BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        return null;
    }

    /**
     * Opens the library tab in a fresh task, so the StoryPlayActivity left underneath goes too.
     */
    private void takeBackToLibrary() {
        Intent intent = new Intent(StoryCompleteActivity.this, TabActivity.class);
        intent.putExtra(MyConstant.KEY_CATEGORY, MyConstant.CAT_LIBRARY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
