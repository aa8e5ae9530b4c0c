/*
 * Shows the user's saved colouring progress as a grid and opens a tapped picture in the drawing
 * screen. Each list entry is the path of a progress image; its file name without "pr_" is looked
 * up in every category's private folder to find the original picture. The bind step stacks the
 * rendered picture, the progress overlay and, for unfinished pictures on a category's hidden list,
 * a hidden badge. Completion comes from the database, and the hidden lists come from four integer
 * array resources chosen by each category's sequence type. A shared flag blocks repeat launches
 * for one second after a tap.
 */
package com.fenlebex.pixelart.colorbynumber.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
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
import com.fenlebex.pixelart.colorbynumber.activities.DrawActivity;
import com.fenlebex.pixelart.colorbynumber.activities.TabActivity;
import com.fenlebex.pixelart.colorbynumber.customview.PixelDrawing;
import com.fenlebex.pixelart.colorbynumber.fragments.GalleryFragment;
import com.fenlebex.pixelart.colorbynumber.media.MyMediaPlayer;
import com.fenlebex.pixelart.colorbynumber.render.ImageRenderer;
import com.fenlebex.pixelart.colorbynumber.tools.DisplayManager;
import com.fenlebex.pixelart.colorbynumber.utils.DataBaseHelper;

import java.io.File;
import java.util.ArrayList;

public class MyWorkAdapter extends RecyclerView.Adapter<MyWorkAdapter.MyWorkViewHolder>{

    private Activity mCtx;
    private ArrayList<String> list;
    public DataBaseHelper dbHelper;
    /**
     * Reassigned and closed on every completion check, so it only holds the most recent query.
     */
    public Cursor cursor_complete;

    /**
     * These views, the bitmaps and the file are rewritten on every bind, so they only refer to the
     * most recently bound item.
     */
    public ImageView iv_picture;
    public ImageView iv_progress;
    public ImageView iv_hidden;
    public int width;
    public int height;

    public FrameLayout.LayoutParams layoutParams;

    public File file;
    public Bitmap progress;
    public Bitmap picture;
    private ImageRenderer renderer_progress;
    private ImageRenderer renderer_picture;

    /**
     * Shared by all items, so one tap blocks launches from every cell until the reset fires.
     */
    private boolean isClicked;
    public MyMediaPlayer mediaPlayer;


    /**
     * Filled once from resources, indexed by sequence type 0 to 3 in isHidden.
     */
    public int[] arrHiddenItem1;
    public int[] arrHiddenItem2;
    public int[] arrHiddenItem3;
    public int[] arrHiddenItem4;

    public MyWorkAdapter(Activity ctx, ArrayList<String> list) {
        this.mCtx = ctx;
        this.list = list;

        mediaPlayer = new MyMediaPlayer(mCtx);
        calculate();

        arrHiddenItem1 = ctx.getResources().getIntArray(R.array.hidden_type1);
        arrHiddenItem2 = ctx.getResources().getIntArray(R.array.hidden_type2);
        arrHiddenItem3 = ctx.getResources().getIntArray(R.array.hidden_type3);
        arrHiddenItem4 = ctx.getResources().getIntArray(R.array.hidden_type4);

        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Cell side is half the screen width minus a twelfth of that half, leaving room for spacing;
     * for a 1080 px screen, 540 - 45 = 495 px.
     */
    private void calculate() {
        this.height = DisplayManager.getScreenHeight(mCtx);
        this.width = DisplayManager.getScreenWidth(mCtx);
        this.width = width / 2 - (width / 24);
    }

    /**
     * Matches the bare file name against column 1 of every completed row, closing the cursor on
     * both the match and the no-match path; the helper is created on first use.
     */
    private boolean IsComplete(String picture_dir) {
        if (dbHelper == null)
            dbHelper = new DataBaseHelper(mCtx);

        cursor_complete = dbHelper.getAllCompletedPicture();
        while (cursor_complete.moveToNext()) {
            if (cursor_complete.getString(1).equals(picture_dir)) {
                cursor_complete.close();
                return true;
            }
        }
        cursor_complete.close();
        return false;
    }


    /**
     * Turns a progress path into the original picture path, for example ".../pr_cat3.png" becomes
     * "cat3.png" and is then searched for; replace drops every "pr_" in the name, not only a
     * leading one.
     */
    private String getPicture(String progress_dir) {
        File file = new File(progress_dir);
        String filename = file.getName();
        filename = filename.replace("pr_", "");
        return scanForPicture(filename);
    }

    private String getPicturePath(String progress_dir) {
        File file = new File(progress_dir);
        String filename = file.getName();
        filename = filename.replace("pr_", "");
        return scanForPicture(filename);
    }

    /**
     * Categories are checked in list order and the first folder holding the file wins; an empty
     * string means no folder has it.
     */
    private String scanForPicture(String filename) {

        ContextWrapper cw = new ContextWrapper(mCtx);
        for(int i = 0; i < GalleryFragment.catagoryList.size(); i++){

            // getDir creates the private directory if it does not exist yet.
            File directory = cw.getDir(GalleryFragment.catagoryList.get(i).getFolder(), Context.MODE_PRIVATE);
            File myPicture = new File(directory.getAbsolutePath() + "/" + filename);

            if(myPicture.exists()){
                return myPicture.getAbsolutePath();
            }
        }

        return "";
    }

    @Override
    @NonNull
    public MyWorkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout's own root parameters are not applied and are
        // set explicitly below.
        @SuppressLint("InflateParams") View v = LayoutInflater
                .from(mCtx).inflate(R.layout.list_item, null);

        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Square cells whose side is the width worked out in calculate.
        params.width = width;
        params.height = width;
        v.setLayoutParams(params);
        return new MyWorkViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // Giving each position its own view type means RecyclerView only reuses a holder for that
        // same position.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull MyWorkViewHolder holder, int position) {
        String picture_dir = getPicture(list.get(position));

        boolean isHidden = false;
        // Only unfinished pictures can show the hidden badge; a completed one skips the hidden
        // lookup.
        if(!IsComplete((file = new File(picture_dir)).getName())){
            isHidden = isHidden(file.getName());
        }
        // Final copies so the click listener captures this item's values rather than later field
        // changes.
        final String picture_path = picture_dir;
        final boolean isHiddenc = isHidden;

        picture = BitmapFactory.decodeFile(picture_dir);
        progress = BitmapFactory.decodeFile(list.get(position));

        this.iv_picture = new ImageView(mCtx);
        this.iv_progress = new ImageView(mCtx);

        iv_picture.setLayoutParams(layoutParams);
        iv_progress.setLayoutParams(layoutParams);


        // Without a progress bitmap only the picture is rendered; the empty progress view is still
        // added below.
        if (progress != null) {
            renderer_progress = new ImageRenderer(progress, 200, 200, false);
            renderer_picture = new ImageRenderer(picture, 200, 200, true);
            iv_picture.setImageBitmap(renderer_picture.getDrawingCache());
            iv_progress.setImageBitmap(renderer_progress.getDrawingCache());
        } else {
            renderer_picture = new ImageRenderer(picture, 200, 200, true);
            iv_picture.setImageBitmap(renderer_picture.getDrawingCache());
        }

        // Clears views from any earlier bind before stacking new ones; add order sets drawing
        // order, picture first, progress over it, badge on top.
        holder.container.removeAllViews();
        holder.container.addView(iv_picture);
        holder.container.addView(iv_progress);

        if (isHidden) {
            iv_hidden = new ImageView(mCtx);
            iv_hidden.setLayoutParams(layoutParams);
            iv_hidden.setImageResource(R.drawable.img_hidden);
            holder.container.addView(iv_hidden);
        }

        // This screen never shows the lock or the new tag.
        holder.lock.setVisibility(View.GONE);
        holder.new_tag.setVisibility(View.GONE);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The animation and sound play on every tap, even while launches are blocked.
                animateClick(view);
                mediaPlayer.playClickSound();
                if (!isClicked){
                    disableClicked();
                    Intent intent = new Intent(mCtx, DrawActivity.class);
                    intent.putExtra("KEY_PICTURE", picture_path);
                    intent.putExtra("KEY_HIDDEN", isHiddenc);
                    intent.putExtra("KEY_ACTIVITY", false);
                    intent.putExtra("KEY_TAB", 0);
                    mCtx.startActivity(intent);
                    // The current activity is closed once the drawing screen starts.
                    mCtx.finish();
                }
            }
        });
    }

    private void disableClicked() {

        isClicked = true;
        // Posted on the main looper so the reset runs on the same thread that reads the flag in
        // the click handler.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                isClicked = false;
            }
        }, 1000);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Decodes the whole image just to read one dimension.
     */
    private int getWidth(String path) {
        return BitmapFactory.decodeFile(path).getWidth();
    }

    private int getHeight(String path) {
        return BitmapFactory.decodeFile(path).getHeight();
    }

    /**
     * Reads every pixel one by one with getPixel into a two-dimensional array sized from the
     * bitmap.
     */
    private int[][] getProgress(String progress_dir) {
        Bitmap bitmap = BitmapFactory.decodeFile(progress_dir);
        int width = bitmap.getHeight();
        int height = bitmap.getWidth();
        int[][] colors = new int[width][height];

        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                colors[i][j] = bitmap.getPixel(i, j);
            }
        }

        return colors;
    }

    /**
     * Builds candidate names as category folder plus hidden number plus ".png", so folder "cat"
     * and number 3 give "cat3.png", and compares them with the given name.
     */
    private boolean isHidden(String picture) {

        Log.d("HIDDEN_TEST", "isHidden: " + picture);
        boolean isHidden = false;
        // Each category uses the hidden list of its sequence type, as its page (TabFragment) does
        for (int i = 0; i < TabActivity.catagoryList.size(); i++) {
            // Sequence types 0 to 3 pick the first to fourth hidden arrays; any other type adds no
            // names.
            switch (TabActivity.catagoryList.get(i).getSequence_type()){
                case 0:
                    for (int j = 0; j < arrHiddenItem1.length; j++) {
                        String name = TabActivity.catagoryList.get(i).getFolder() + arrHiddenItem1[j] + ".png";
                        if (picture.equals(name)) {
                            isHidden = true;
                            // Leaves only the inner loop; the remaining categories are still
                            // scanned, but the result stays true.
                            break;
                        }
                    }
                    break;
                case 1:
                    for (int j = 0; j < arrHiddenItem2.length; j++) {
                        String name = TabActivity.catagoryList.get(i).getFolder() + arrHiddenItem2[j] + ".png";
                        if (picture.equals(name)) {
                            isHidden = true;
                            break;
                        }
                    }
                    break;
                case 2:
                    for (int j = 0; j < arrHiddenItem3.length; j++) {
                        String name = TabActivity.catagoryList.get(i).getFolder() + arrHiddenItem3[j] + ".png";
                        if (picture.equals(name)) {
                            isHidden = true;
                            break;
                        }
                    }
                    break;
                case 3:
                    for (int j = 0; j < arrHiddenItem4.length; j++) {
                        String name = TabActivity.catagoryList.get(i).getFolder() + arrHiddenItem4[j] + ".png";
                        if (picture.equals(name)) {
                            isHidden = true;
                            break;
                        }
                    }
                    break;
            }
        }
        return isHidden;
    }

    private void animateClick(View view){
        // The duration set here replaces the one in the animation resource.
        Animation animation = AnimationUtils.loadAnimation(mCtx, R.anim.pop_in_low);
        animation.setDuration(200);
        view.startAnimation(animation);
    }


    /**
     * Holds the views looked up once from each inflated cell; container is the frame that receives
     * the stacked image views on every bind.
     */
    public static class MyWorkViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout container;
        public PixelDrawing pixelDrawing;
        public ConstraintLayout lock;
        public ImageView new_tag;
        public ImageView cover;

        public MyWorkViewHolder(@NonNull View itemView) {
            super(itemView);
            this.container = itemView.findViewById(R.id.container);
            this.pixelDrawing = itemView.findViewById(R.id.pixelsDrawing);
            this.lock = itemView.findViewById(R.id.lock);
            this.new_tag = itemView.findViewById(R.id.new_tag);
            this.cover = itemView.findViewById(R.id.cover);
        }
    }
}
