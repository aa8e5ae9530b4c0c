/*
 * Each bind stacks up to three ImageViews in the cell's FrameLayout: the picture rendered at 200
 * by 200, any saved progress bitmap from the app's private progress directory, and a hidden
 * overlay. Lock and hidden state are worked out again on every bind from the two number lists and
 * the folder prefix, the subscription flag and the completed-pictures table. Taps pass a shared
 * one-second guard, isClicked. A cell tap then runs openPicture, which publishes the folder data
 * to MyConstant and either starts DrawActivity or hands off to the save screen; a lock tap opens
 * the host's unlock dialog.
 */
package com.fenlebex.pixelart.colorbynumber.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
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
import com.fenlebex.pixelart.colorbynumber.activities.SavePictureActivity;
import com.fenlebex.pixelart.colorbynumber.activities.TabActivity;
import com.fenlebex.pixelart.colorbynumber.media.MyMediaPlayer;
import com.fenlebex.pixelart.colorbynumber.render.ImageRenderer;
import com.fenlebex.pixelart.colorbynumber.tools.DisplayManager;
import com.fenlebex.pixelart.colorbynumber.utils.DataBaseHelper;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;
import com.fenlebex.pixelart.colorbynumber.utils.SharedPreference;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of pictures from one folder. Each cell shows the uncoloured picture with the saved progress
 * over it. A picture "<folder><N>.png" is locked when N is in the lock list (not for subscribers)
 * and hidden when N is in the hidden list. A tap opens DrawActivity; a locked picture opens the
 * host's unlock dialog instead.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
    private Activity mCtx;
    private ArrayList<String> list;
    // False when the host is not the home screen, so DrawActivity goes back to the gallery.
    private boolean isFromMain;
    private int[] arrLockItem;
    private int[] arrHiddenItem;
    private String folder;

    public int width;
    /**
     * One flag is shared by all cells and lock buttons, so a single tap blocks every other tap for
     * a second.
     */
    public boolean isClicked = false;
    public MyMediaPlayer mediaPlayer;
    public SharedPreference sharedPreference;
    /**
     * Created lazily on the first isComplete call, which happens only for names in the hidden
     * list, because of the && short circuit at the bind.
     */
    public DataBaseHelper dbHelper;
    /**
     * MATCH_PARENT params shared by every overlay ImageView, so each layer fills the whole cell.
     */
    public FrameLayout.LayoutParams layoutParams;

    public ImageAdapter(Activity mCtx, ArrayList<String> list, boolean isFromMain) {
        // With no folder and no lists, isInList is always false, so nothing is locked or hidden
        // and openPicture leaves MyConstant unchanged.
        this(mCtx, list, isFromMain, null, null, null);
    }

    public ImageAdapter(Activity mCtx, ArrayList<String> list, boolean isFromMain, int[] arrLockItem, int[] arrHiddenItem, String folder) {
        this.mCtx = mCtx;
        this.list = list;
        this.isFromMain = isFromMain;
        this.arrLockItem = arrLockItem;
        this.arrHiddenItem = arrHiddenItem;
        this.folder = folder;
        this.mediaPlayer = new MyMediaPlayer(mCtx);
        this.sharedPreference = new SharedPreference();
        this.layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        calculate();
    }

    private void calculate() {
        this.width = DisplayManager.getScreenWidth(mCtx);
        // Square cell: half the screen width minus a 1/24 margin, as in the other grids.
        this.width = (this.width / 2) - (this.width / 24);
    }

    public void refresh(ArrayList<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * True when the name is "<folder><N>.png" for some N in the given list.
     */
    private boolean isInList(String name, int[] items) {
        if (items == null || folder == null)
            return false;
        for (int item : items) {
            // Compared against the bare file name, so folder must be a file-name prefix rather
            // than a directory path. For example, folder "cat" and number 7 match "cat7.png".
            if (name.equals(folder + item + ".png"))
                return true;
        }
        return false;
    }

    /**
     * True when the completed-pictures table holds this file name.
     */
    private boolean isComplete(String name) {
        if (dbHelper == null)
            dbHelper = new DataBaseHelper(mCtx);
        // Every completed row is scanned on each call, comparing column 1 with the name. The
        // finally closes the cursor on both the early true and the false return.
        Cursor cursor = dbHelper.getAllCompletedPicture();
        try {
            while (cursor.moveToNext()) {
                if (name.equals(cursor.getString(1)))
                    return true;
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    private Bitmap getProgress(String name) {
        // getDir creates the directory when it is missing. A progress file is named "pr_" followed
        // by the picture's file name.
        File directory = new ContextWrapper(mCtx).getDir("progress", Context.MODE_PRIVATE);
        File file = new File(directory, "pr_" + name);
        if (file.exists())
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        return null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.list_item, null);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
        // The view is inflated without a parent, so its XML size is dropped and the cell is forced
        // to the square side computed in calculate.
        params.width = params.height = width;
        view.setLayoutParams(params);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final String path = list.get(position);
        String name = new File(path).getName();
        // Subscribers see no lock, even on listed numbers.
        final boolean isLock = isInList(name, arrLockItem) && !sharedPreference.getIsSubscribed(mCtx);
        // A listed picture stops showing as hidden once it is in the completed table.
        final boolean isHidden = isInList(name, arrHiddenItem) && !isComplete(name);

        // New ImageViews are built and the source file is decoded on every bind; nothing is cached
        // between binds.
        ImageView iv_picture = new ImageView(mCtx);
        iv_picture.setLayoutParams(layoutParams);
        iv_picture.setImageBitmap(new ImageRenderer(BitmapFactory.decodeFile(path), 200, 200, true).getDrawingCache());

        // Cells are reused, so the layers from the previous bind are removed first. Add order sets
        // drawing order: the picture at the bottom, then progress, then the hidden mark.
        holder.container.removeAllViews();
        holder.container.addView(iv_picture);

        Bitmap progress = getProgress(name);
        if (progress != null) {
            ImageView iv_progress = new ImageView(mCtx);
            iv_progress.setLayoutParams(layoutParams);
            iv_progress.setImageBitmap(new ImageRenderer(progress, 200, 200, false).getDrawingCache());
            holder.container.addView(iv_progress);
        }

        if (isHidden) {
            ImageView iv_hidden = new ImageView(mCtx);
            iv_hidden.setLayoutParams(layoutParams);
            iv_hidden.setImageResource(R.drawable.img_hidden);
            holder.container.addView(iv_hidden);
        }

        // The new tag shows until the picture has saved progress.
        holder.new_tag.setVisibility(progress == null ? View.VISIBLE : View.INVISIBLE);
        // GONE rather than INVISIBLE, so an unlocked cell keeps no space or touch target for the
        // lock.
        holder.lock.setVisibility(isLock ? View.VISIBLE : View.GONE);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                if (!isClicked) {
                    disableClicked();
                    // The position is read at tap time rather than the bound one, so the save
                    // screen gets the cell's current index.
                    openPicture(holder.getAdapterPosition(), path, isHidden);
                }
            }
        });

        holder.lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaPlayer.playClickSound();
                if (!isClicked) {
                    disableClicked();
                    // Hosts other than these two get no dialog, yet the one-second guard is still
                    // set.
                    if (mCtx instanceof TabActivity)
                        ((TabActivity) mCtx).dialogUnlockPic(path, null);
                    else if (mCtx instanceof SavePictureActivity)
                        ((SavePictureActivity) mCtx).dialogUnlockPic(path);
                }
            }
        });
    }

    /**
     * Later screens read the folder and its lock and hidden lists from MyConstant.
     */
    private void openPicture(int position, String path, boolean isHidden) {
        if (folder != null) {
            MyConstant.pic_directory = folder;
            MyConstant.arr_lock = arrLockItem;
            MyConstant.arr_hidden = arrHiddenItem;
        }
        // From the save screen's strip, the save screen asks to save the current picture first.
        if (mCtx instanceof SavePictureActivity) {
            ((SavePictureActivity) mCtx).picIndex = position;
            ((SavePictureActivity) mCtx).dialogSave(1, isHidden);
            return;
        }
        Intent intent = new Intent(mCtx, DrawActivity.class);
        intent.putExtra("KEY_PICTURE", path);
        intent.putExtra("KEY_HIDDEN", isHidden);
        // Carries isFromMain under this key, so DrawActivity knows whether it was opened from the
        // home screen.
        intent.putExtra("KEY_ACTIVITY", isFromMain);
        intent.putExtra("KEY_TAB", 0);
        mCtx.startActivity(intent);
        // The grid's host is finished, so it is no longer on the back stack behind DrawActivity.
        mCtx.finish();
    }

    private void animateClick(View view) {
        Animation anim = AnimationUtils.loadAnimation(mCtx, R.anim.pop_in_low);
        anim.setDuration(200);
        view.startAnimation(anim);
    }

    private void disableClicked() {
        isClicked = true;
        // The main-looper Handler clears the flag after 1000 ms, whether or not the opened screen
        // or dialog has appeared.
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
     * Static, so a holder keeps no reference to the adapter; the tap listeners capture what they
     * need at bind time.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;
        public ConstraintLayout lock;
        public ImageView new_tag;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.container = itemView.findViewById(R.id.container);
            this.lock = itemView.findViewById(R.id.lock);
            this.new_tag = itemView.findViewById(R.id.new_tag);
        }
    }
}
