/*
 * Displays a list of stories as square cards, each split into four parts that reveal in sequence.
 * onBindViewHolder decodes each part's picture and its optional progress image (pr_0.png to
 * pr_3.png in the story directory), and stacks ImageRenderer output in the part frames. A part
 * after the first is revealed only when the previous part's stats flag is set. Otherwise it shows
 * a cover drawable. Unsubscribed users see a lock overlay on stories whose directory name matches
 * an id from lock_type1. A card tap opens StoryPlayActivity at the furthest reached part, and a
 * lock tap asks the TabActivity host for an unlock dialog, debounced for one second.
 */
package com.fenlebex.pixelart.colorbynumber.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlebex.pixelart.colorbynumber.R;
import com.fenlebex.pixelart.colorbynumber.activities.StoryPlayActivity;
import com.fenlebex.pixelart.colorbynumber.activities.TabActivity;
import com.fenlebex.pixelart.colorbynumber.media.MyMediaPlayer;
import com.fenlebex.pixelart.colorbynumber.model.Story;
import com.fenlebex.pixelart.colorbynumber.render.ImageRenderer;
import com.fenlebex.pixelart.colorbynumber.tools.DisplayManager;
import com.fenlebex.pixelart.colorbynumber.utils.SharedPreference;

import java.io.File;
import java.util.ArrayList;

public class StoryListAdapter extends RecyclerView.Adapter<StoryListAdapter.StoryViewHolder> {
    /**
     * Shared by every bind and overwritten each time, so after a bind these hold only the last
     * bound story's bitmaps.
     */
    public Bitmap picture1, picture2, picture3, picture4, progress1, progress2, progress3, progress4;
    private Activity mCtx;
    /**
     * Debounce flag for lock taps; it is set on a tap and cleared one second later by
     * disableClicked.
     */
    public boolean isClicked = false;
    /**
     * Reassigned both in onBindViewHolder and in getProgress, so after a bind it points at the
     * last progress file probed, not the story directory.
     */
    public File file;
    public ImageView iv_part1, iv_part2, iv_part3, iv_part4, iv_progress1, iv_progress2, iv_progress3, iv_progress4;
    /**
     * A single MATCH_PARENT instance is reused for every ImageView created, so the picture and its
     * progress overlay both fill their part frame.
     */
    public FrameLayout.LayoutParams layoutParams;
    private ArrayList<Story> list;
    private ImageRenderer renderer_picture1, renderer_picture2,
            renderer_picture3, renderer_picture4, renderer_progress1, renderer_progress2, renderer_progress3, renderer_progress4;
    /**
     * After calculate, width is the screen width minus a tenth and sizes every cell; height is the
     * raw screen height.
     */
    public int height, width;
    /**
     * Lock ids from the lock_type1 resource array, matched against story directory names by
     * isLocked.
     */
    private int[] arrLockItem;
    public MyMediaPlayer mediaPlayer;
    public SharedPreference sharedPreference;

    public StoryListAdapter(Activity context, ArrayList<Story> list) {
        mCtx = context;
        this.list = list;
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.mediaPlayer = new MyMediaPlayer(context);
        arrLockItem = mCtx.getResources().getIntArray(R.array.lock_type1);
        this.sharedPreference = new SharedPreference();
        // Must run before any holder is created, because onCreateViewHolder reads width.
        calculate();
    }

    /**
     * Loads pop_in_low but forces its duration to 200 ms, whatever the resource specifies.
     */
    private void animateClick(View view) {
        Animation growAnim = AnimationUtils.loadAnimation(mCtx, R.anim.pop_in_low);
        growAnim.setDuration(200L);
        view.startAnimation(growAnim);
    }

    /**
     * Example: a 1080-pixel-wide screen gives ratio 108 and width 972; integer division drops the
     * remainder, so 1085 also gives ratio 108 and width 977.
     */
    private void calculate() {
        height = DisplayManager.getScreenHeight(mCtx);
        width = DisplayManager.getScreenWidth(mCtx);
        int ratio = width / 10;
        width = width - ratio;
    }

    @NonNull
    @Override
    public StoryListAdapter.StoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the XML root's layout params are dropped and replaced just
        // below.
        View view = LayoutInflater.from(mCtx).inflate(R.layout.list_story_item, null);
        final RecyclerView.LayoutParams params = new
                RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.MATCH_PARENT);
        // Cells are square, with both sides equal to the reduced width.
        params.width = width;
        params.height = width;
        view.setLayoutParams(params);
        return new StoryViewHolder(view);
    }

    /**
     * Posts to the main looper so isClicked is cleared on the UI thread after 1000 ms; lock taps
     * inside that window only play the click sound.
     */
    private void disableClicked() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isClicked = false;
            }
        }, 1000);
    }


    @Override
    public void onBindViewHolder(@NonNull StoryListAdapter.StoryViewHolder holder, final int position) {
        final Story story = list.get(position);
        // The last path segment of the story directory is the key used for the lock check.
        file = new File(story.getDir());
        boolean isLocked = false;
        // Without lock ids, every story stays unlocked.
        if (arrLockItem != null) {
            isLocked = isLocked(file.getName());
        }
        // BitmapFactory.decodeFile returns null for a missing or undecodable file, so any part
        // picture may be null here.
        picture1 = BitmapFactory.decodeFile(story.getPart1());
        picture2 = BitmapFactory.decodeFile(story.getPart2());
        picture3 = BitmapFactory.decodeFile(story.getPart3());
        picture4 = BitmapFactory.decodeFile(story.getPart4());
        // Each progress bitmap is null when its pr_N.png file is absent, and that null decides
        // below whether part 1 gets real images.
        progress1 = getProgress(story.getDir(), "pr_0.png");
        progress2 = getProgress(story.getDir(), "pr_1.png");
        progress3 = getProgress(story.getDir(), "pr_2.png");
        progress4 = getProgress(story.getDir(), "pr_3.png");
        // A subscription overrides the lock list, so subscribers never see the overlay.
        if (!this.sharedPreference.getIsSubscribed(mCtx)) {
            if (isLocked) {
                holder.lock.setVisibility(View.VISIBLE);
            } else {
                holder.lock.setVisibility(View.GONE);
            }
        } else {
            holder.lock.setVisibility(View.GONE);
        }
        Log.d("DDSS", "onBindViewHolder: " + progress1);
        // Part 1 shows its images only once a progress file exists; before that, q1 shows cover_p1
        // and the new tag stays as laid out.
        if (progress1 != null) {
            holder.new_tag.setVisibility(View.INVISIBLE);
            // Fresh ImageViews are built on each bind. The picture is added before the progress
            // view, so the FrameLayout draws progress on top.
            iv_part1 = new ImageView(mCtx);
            iv_progress1 = new ImageView(mCtx);
            iv_part1.setLayoutParams(layoutParams);
            iv_progress1.setLayoutParams(layoutParams);
            iv_part1.setScaleType(ImageView.ScaleType.FIT_XY);
            iv_progress1.setScaleType(ImageView.ScaleType.FIT_XY);
            if (progress1 != null) {
                // The last constructor argument is true for the picture renderer and false for the
                // progress renderer; both render at 200 by 200.
                renderer_picture1 = new ImageRenderer(picture1, 200, 200, true);
                renderer_progress1 = new ImageRenderer(progress1, 200, 200, false);
                iv_part1.setImageBitmap(renderer_picture1.getDrawingCache());
                iv_progress1.setImageBitmap(renderer_progress1.getDrawingCache());
            } else {
                renderer_picture1 = new ImageRenderer(picture1, 200, 200, true);
                iv_part1.setImageBitmap(renderer_picture1.getDrawingCache());
            }
            // Clears views from an earlier bind so a rebound holder does not stack old layers.
            holder.part1.removeAllViews();
            holder.part1.addView(iv_part1);
            holder.part1.addView(iv_progress1);
            holder.q1.setVisibility(View.GONE);
        } else {
            holder.q1.setImageResource(R.drawable.cover_p1);
        }
        // The flag of part N reveals part N+1, so stats_part1 controls part 2.
        if (story.getStats_part1()) {
            iv_part2 = new ImageView(mCtx);
            iv_progress2 = new ImageView(mCtx);
            iv_part2.setLayoutParams(layoutParams);
            iv_progress2.setLayoutParams(layoutParams);
            iv_part2.setScaleType(ImageView.ScaleType.FIT_XY);
            iv_progress2.setScaleType(ImageView.ScaleType.FIT_XY);
            // Without a progress image only the picture is rendered, but the empty progress view
            // is still added to the frame.
            if (progress2 != null) {
                renderer_picture2 = new ImageRenderer(picture2, 200, 200, true);
                renderer_progress2 = new ImageRenderer(progress2, 200, 200, false);
                iv_part2.setImageBitmap(renderer_picture2.getDrawingCache());
                iv_progress2.setImageBitmap(renderer_progress2.getDrawingCache());
            } else {
                renderer_picture2 = new ImageRenderer(picture2, 200, 200, true);
                iv_part2.setImageBitmap(renderer_picture2.getDrawingCache());
            }
            holder.part2.removeAllViews();
            holder.part2.addView(iv_part2);
            holder.part2.addView(iv_progress2);
            holder.q2.setVisibility(View.GONE);
        } else {
            holder.q2.setImageResource(R.drawable.cover_p2);
        }

        // Same pattern for part 3, gated by stats_part2.
        if (story.getStats_part2()) {
            iv_part3 = new ImageView(mCtx);
            iv_progress3 = new ImageView(mCtx);
            iv_part3.setLayoutParams(layoutParams);
            iv_progress3.setLayoutParams(layoutParams);
            iv_part3.setScaleType(ImageView.ScaleType.FIT_XY);
            iv_progress3.setScaleType(ImageView.ScaleType.FIT_XY);
            if (progress3 != null) {
                renderer_picture3 = new ImageRenderer(picture3, 200, 200, true);
                renderer_progress3 = new ImageRenderer(progress3, 200, 200, false);
                iv_part3.setImageBitmap(renderer_picture3.getDrawingCache());
                iv_progress3.setImageBitmap(renderer_progress3.getDrawingCache());
            } else {
                renderer_picture3 = new ImageRenderer(picture3, 200, 200, true);
                iv_part3.setImageBitmap(renderer_picture3.getDrawingCache());
            }
            holder.part3.removeAllViews();
            holder.part3.addView(iv_part3);
            holder.part3.addView(iv_progress3);
            holder.q3.setVisibility(View.GONE);
        } else {
            holder.q3.setImageResource(R.drawable.cover_p3);
        }

        // Same pattern for part 4, gated by stats_part3.
        if (story.getStats_part3()) {
            iv_part4 = new ImageView(mCtx);
            iv_progress4 = new ImageView(mCtx);
            iv_part4.setLayoutParams(layoutParams);
            iv_progress4.setLayoutParams(layoutParams);
            iv_part4.setScaleType(ImageView.ScaleType.FIT_XY);
            iv_progress4.setScaleType(ImageView.ScaleType.FIT_XY);
            if (progress4 != null) {
                renderer_picture4 = new ImageRenderer(picture4, 200, 200, true);
                renderer_progress4 = new ImageRenderer(progress4, 200, 200, false);
                iv_part4.setImageBitmap(renderer_picture4.getDrawingCache());
                iv_progress4.setImageBitmap(renderer_progress4.getDrawingCache());
            } else {
                renderer_picture4 = new ImageRenderer(picture4, 200, 200, true);
                iv_part4.setImageBitmap(renderer_picture4.getDrawingCache());
            }
            holder.part4.removeAllViews();
            holder.part4.addView(iv_part4);
            holder.part4.addView(iv_progress4);
            holder.q4.setVisibility(View.GONE);
        } else {
            holder.q4.setImageResource(R.drawable.cover_p4);
        }

        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks are independent and the last true flag wins. Example: stats_part1 and
                // stats_part2 true, stats_part3 false gives part 3 with index 2.
                String fileDirectory = story.getPart1();
                int index = 0;
                if (story.getStats_part1()) {
                    fileDirectory = story.getPart2();
                    index = 1;
                }
                if (story.getStats_part2()) {
                    fileDirectory = story.getPart3();
                    index = 2;
                }
                if (story.getStats_part3()) {
                    fileDirectory = story.getPart4();
                    index = 3;
                }

                animateClick(view);
                mediaPlayer.playClickSound();
                Intent intent = new Intent(mCtx, StoryPlayActivity.class);
                intent.putExtra("KEY_PICTURE", fileDirectory);
                intent.putExtra("KEY_DIRECTORY", story.getDir());
                intent.putExtra("KEY_STORY_PART", index);
                // Starts the player in a new task and clears the existing one; finish also closes
                // the host activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mCtx.startActivity(intent);
                mCtx.finish();
            }
        });

        holder.lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same part selection as the card tap, so the unlock dialog receives the part the
                // player would open.
                String fileDirectory = story.getPart1();
                int index = 0;
                if (story.getStats_part1()) {
                    fileDirectory = story.getPart2();
                    index = 1;
                }
                if (story.getStats_part2()) {
                    fileDirectory = story.getPart3();
                    index = 2;
                }
                if (story.getStats_part3()) {
                    fileDirectory = story.getPart4();
                    index = 3;
                }
                mediaPlayer.playClickSound();
                // The dialog opens only if no lock tap happened in the last second. The cast
                // requires the host activity to be a TabActivity.
                if (!isClicked) {
                    isClicked = true;
                    disableClicked();
                    ((TabActivity) mCtx).dialogUnlockStory(fileDirectory, story.getDir(), index);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Each position becomes its own view type, so RecyclerView only reuses a holder for the
        // same position.
        return position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the card's child views. q1 to q4 are placeholder images hidden once their part's real
     * images are shown.
     */
    public static class StoryViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout parent, lock;
        public FrameLayout part1, part2, part3, part4;
        public ImageView q1, q2, q3, q4, new_tag;

        public StoryViewHolder(@NonNull View itemView) {
            super(itemView);
            parent = itemView.findViewById(R.id.parent);
            new_tag = itemView.findViewById(R.id.new_tag);
            lock = itemView.findViewById(R.id.lock);
            part1 = itemView.findViewById(R.id.part1);
            part2 = itemView.findViewById(R.id.part2);
            part3 = itemView.findViewById(R.id.part3);
            part4 = itemView.findViewById(R.id.part4);
            q1 = itemView.findViewById(R.id.q1);
            q2 = itemView.findViewById(R.id.q2);
            q3 = itemView.findViewById(R.id.q3);
            q4 = itemView.findViewById(R.id.q4);
        }
    }

    /**
     * Returns null when the named file does not exist, and as a side effect overwrites the shared
     * file field.
     */
    private Bitmap getProgress(String directory, String name) {
        Bitmap bitmap = null;
        file = new File(directory, name);
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return bitmap;
    }

    private boolean isLocked(String directory) {
        boolean isLocked = false;
        Log.d("LOCK_TEST", "isLocked: " + directory);
        // Compares exact names, so id 5 matches story5 but not story50; the scan stops at the
        // first match.
        for (int i = 0; i < arrLockItem.length; i++) {
            if (directory.equals("story" + arrLockItem[i])) {
                isLocked = true;
                break;
            }
        }
        return isLocked;
    }

    /**
     * Keeps the passed list reference itself and redraws every row.
     */
    public void refreshList(ArrayList<Story> list) {
        this.list = list;
        notifyDataSetChanged();
    }
}
