/*
 * Binds ColorByShape items to square grid cells, each holding a fresh PixelShapeDrawing preview
 * built from the item's picture file, its shape-mapping JSON and any saved progress JSON.
 * onBindViewHolder decodes the bitmap, copies its pixels with getPicture, parses the mapping and
 * progress grids, picks a shape-bitmap set with getShapeStyle, and hides the cover overlay once
 * the drawing reports completion. The fields file, bitmap, original and pixelShapeDrawing are
 * overwritten on every bind, so they hold whatever was bound last. Tapping a cell opens
 * ColorByShapeActivity and finishes the host, while tapping the lock asks the host TabActivity for
 * an unlock dialog, with isClicked and disableClicked limiting that to one request per second.
 */
package com.fenlebex.pixelart.colorbynumber.adapters;

import android.annotation.SuppressLint;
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
import com.fenlebex.pixelart.colorbynumber.activities.ColorByShapeActivity;
import com.fenlebex.pixelart.colorbynumber.activities.TabActivity;
import com.fenlebex.pixelart.colorbynumber.customview.PixelDrawing;
import com.fenlebex.pixelart.colorbynumber.customview.PixelShapeDrawing;
import com.fenlebex.pixelart.colorbynumber.media.MyMediaPlayer;
import com.fenlebex.pixelart.colorbynumber.model.ColorByShape;
import com.fenlebex.pixelart.colorbynumber.tools.DisplayManager;
import com.fenlebex.pixelart.colorbynumber.utils.JsonManager;
import com.fenlebex.pixelart.colorbynumber.utils.ShapesPattern;
import com.fenlebex.pixelart.colorbynumber.utils.SharedPreference;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorByShapeAdapter extends RecyclerView.Adapter<ColorByShapeAdapter.ViewHolder> {
    /**
     * Key of the top-level JSON array whose element 0 carries the style and element 1 carries the
     * cell entries.
     */
    private final String SHAPE_JSON = "shape";
    private final String JSON_STYLE = "style";
    private final String JSON_ROW = "row";
    private final String JSON_COLUMN = "col";
    /**
     * Prefix for per-entry keys, so entry 0 is read from "shape0", next to "row0" and "col0".
     */
    private final String JSON_SHAPE = "shape";
    /**
     * Side length in pixels of each square cell, set by calculate.
     */
    public int width;
    public int height;
    public File file;
    public File original;
    public PixelShapeDrawing pixelShapeDrawing;
    public Bitmap bitmap;
    public boolean isClicked = false;
    public SharedPreference sharedPreference;
    public MyMediaPlayer mediaPlayer;
    private ArrayList<ColorByShape> list;
    private Activity mCtx;
    /**
     * Numbers from R.array.lock_type1; a picture file named "shapes<n>.png" with n in this array
     * counts as locked.
     */
    private int[] arrLockItem;

    public ColorByShapeAdapter(Activity mCtx, ArrayList<ColorByShape> list) {
        this.mCtx = mCtx;
        this.list = list;
        this.arrLockItem = mCtx.getResources().getIntArray(R.array.lock_type1);
        this.mediaPlayer = new MyMediaPlayer(mCtx);
        this.sharedPreference = new SharedPreference();
        // Must run here so width is ready before onCreateViewHolder sizes the first cell.
        calculate();
    }

    private void animateClick(View view) {
        Animation anim = AnimationUtils.loadAnimation(this.mCtx, R.anim.pop_in_low);
        // Overrides whatever duration pop_in_low declares with 200 ms.
        anim.setDuration(200L);
        view.startAnimation(anim);
    }

    private void calculate() {
        this.height = DisplayManager.getScreenHeight(this.mCtx);
        this.width = DisplayManager.getScreenWidth(this.mCtx);
        // Two cells per row minus a margin: a 1080 px wide screen gives 540 - 45 = 495 px per
        // side.
        this.width = (this.width / 2) - (this.width / 24);
    }

    private int[][] getPicture(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Indexed [x][y], so the first dimension is the bitmap width; a 3x2 bitmap gives 3 arrays
        // of 2 colours each.
        int[][] ints = new int[w][h];
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                ints[i][j] = bitmap.getPixel(i, j);
            }
        }
        return ints;
    }

    private int[][] getProgress(String path) {
        // Side effect: the shared original field is left pointing at this picture.
        this.original = new File(path);
        // "/dir/cat.png" becomes "pr_cat.json", read from the "shapes" store by JsonManager.
        String fileNameProgress = "pr_" + this.original.getName().replace(".png", "") + ".json";
        String dataProgress = JsonManager.getData(this.mCtx, "shapes", fileNameProgress);
        if (dataProgress != null) {
            try {
                JSONObject jsonObject = new JSONObject(dataProgress);
                // Each entry uses three keys (rowN, colN, shapeN), so 6 keys mean 2 entries and a
                // 2x2 grid; an r or c at or above the entry count throws and ends in the catch
                // below.
                int[][] ints = new int[jsonObject.length() / 3][jsonObject.length() / 3];
                for (int i = 0; i < jsonObject.length() / 3; i++) {
                    int r = Integer.parseInt(jsonObject.getString(JSON_ROW + i));
                    int c = Integer.parseInt(jsonObject.getString(JSON_COLUMN + i));
                    int s = Integer.parseInt(jsonObject.getString(JSON_SHAPE + i));
                    ints[r][c] = s;
                }
                return ints;
            } catch (Exception e) {
                // Any parse failure is treated like having no saved progress, so the caller shows
                // the new tag.
                return null;
            }

        } else
            return null;
    }

    private int[][] getShapeMapping(JSONObject jsonObject) {
        try {
            Log.d("JJJJJJJ", "getShapeMapping: " + jsonObject);
            // Reads the entries from element 1 of the "shape" array, in the same rowN/colN/shapeN
            // layout as the progress file.
            jsonObject = jsonObject.getJSONArray(SHAPE_JSON).getJSONObject(1);
            int[][] ints = new int[jsonObject.length() / 3][jsonObject.length() / 3];
            for (int i = 0; i < jsonObject.length() / 3; i++) {
                int r = Integer.parseInt(jsonObject.getString(JSON_ROW + i));
                int c = Integer.parseInt(jsonObject.getString(JSON_COLUMN + i));
                int s = Integer.parseInt(jsonObject.getString(JSON_SHAPE + i));
                ints[r][c] = s;
            }
            return ints;
        } catch (Exception e) {
            // A missing array, element or key yields null, which is passed straight to
            // setShapePattern.
            return null;
        }
    }

    private Bitmap[] getShapeStyle(JSONObject jsonObject) {

        try {
            // Styles 0 to 4 pick getShape1 to getShape5, and any other value picks getShape6.
            switch (jsonObject.getJSONArray(SHAPE_JSON).getJSONObject(0).getInt(JSON_STYLE)) {
                case 0:
                    return ShapesPattern.getInstance().getShape1(mCtx.getApplicationContext());
                case 1:
                    return ShapesPattern.getInstance().getShape2(mCtx.getApplicationContext());
                case 2:
                    return ShapesPattern.getInstance().getShape3(mCtx.getApplicationContext());
                case 3:
                    return ShapesPattern.getInstance().getShape4(mCtx.getApplicationContext());
                case 4:
                    return ShapesPattern.getInstance().getShape5(mCtx.getApplicationContext());
                default:
                    return ShapesPattern.getInstance().getShape6(mCtx.getApplicationContext());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing "shape" array or "style" key falls back to the first shape set.
            return ShapesPattern.getInstance().getShape1(mCtx.getApplicationContext());
        }
    }

    private boolean isLocked(@NonNull String name) {
        Log.d("LOCK_TEST", "isLocked: " + name);
        boolean isLock = false;
        for (int i = 0; i < arrLockItem.length; i++) {
            // Matches on the bare file name, so the same name in any folder gives the same result.
            if (name.equals("shapes" + arrLockItem[i] + ".png")) {
                isLock = true;
                break;
            }
        }
        return isLock;
    }

    public void refreshList(ArrayList<ColorByShape> list) {
        // Replaces the list reference rather than copying into it, then rebinds every visible
        // item.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final ColorByShape item = this.list.get(position);
        // Overwrites the shared file field; it only feeds the lock check below.
        this.file = new File(item.getPicture());
        boolean isLock = false;
        if (this.arrLockItem != null)
            isLock = isLocked(file.getName());
        // The cover stays up on a recycled holder until the new drawing finishes.
        holder.cover.setVisibility(View.VISIBLE);
        this.bitmap = BitmapFactory.decodeFile(item.getPicture());
        int h = this.bitmap.getHeight(), w = this.bitmap.getWidth();
        // Null here, whether from a missing or an unreadable file, decides the new tag below.
        int[][] progress = getProgress(item.getPicture());
        // A new drawing view per bind; removeAllViews below drops the one left in a recycled
        // holder.
        this.pixelShapeDrawing = new PixelShapeDrawing(this.mCtx, null);
        this.pixelShapeDrawing.setNumColumns(h);
        // The first dimension of getPicture's array is the bitmap width, which is the value given
        // to setNumRows.
        this.pixelShapeDrawing.setNumRows(w);
        this.pixelShapeDrawing.setPicture(getPicture(this.bitmap));
        this.pixelShapeDrawing.setShapePattern(getShapeMapping(item.getShapeMapping()));
        this.pixelShapeDrawing.setProgress(progress);
        this.pixelShapeDrawing.setShapeStyle(getShapeStyle(item.getShapeMapping()));
        this.pixelShapeDrawing.addDrawStatsListener(new PixelDrawing.DrawStatsListener() {
            @Override
            public void OnDrawComplete() {
                // Posted to the UI thread so the visibility change is safe whichever thread
                // reports completion.
                mCtx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.cover.setVisibility(View.GONE);
                    }
                });
            }
        });
        holder.container.removeAllViews();
        holder.container.addView(this.pixelShapeDrawing);
        // The new tag shows only when no readable progress exists.
        if (progress != null)
            holder.new_tag.setVisibility(View.INVISIBLE);
        else
            holder.new_tag.setVisibility(View.VISIBLE);
        // Subscribers never see the lock; otherwise it shows only for names found by isLocked.
        if (!sharedPreference.getIsSubscribed(mCtx)) {
            if (isLock)
                holder.lock.setVisibility(View.VISIBLE);
            else
                holder.lock.setVisibility(View.GONE);
        } else {
            holder.lock.setVisibility(View.GONE);
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                Intent intent = new Intent(mCtx, ColorByShapeActivity.class);
                // Uses the bind-time position to read the current list when tapped.
                intent.putExtra("KEY_PICTURE", list.get(position).getPicture());
                intent.putExtra("KEY_SHAPE_MAPPING", list.get(position).getShapeMapping().toString());
                intent.putExtra("KEY_ACTIVITY", true);
                // NEW_TASK with CLEAR_TASK starts the activity in a fresh task, and finish()
                // closes this host as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mCtx.startActivity(intent);
                mCtx.finish();
            }
        });

        // The click sound plays on every tap, but only the first tap in a second reaches
        // dialogUnlockPic; the cast requires the host to be a TabActivity.
        holder.lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaPlayer.playClickSound();
                if (!isClicked) {
                    // Ignore repeated taps until disableClicked resets the flag
                    isClicked = true;
                    disableClicked();
                    ((TabActivity) mCtx).dialogUnlockPic(list.get(position).getPicture(), list.get(position).getShapeMapping().toString());
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(this.mCtx);
        // Inflated without a parent, so the params are set by hand below.
        View view = inflater.inflate(R.layout.list_item, null);
        ViewGroup.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT is replaced with a square of the computed side, for example 495 by 495.
        params.width = params.height = this.width;
        view.setLayoutParams(params);
        return new ViewHolder(view);
    }

    private void disableClicked() {
        // Main-looper handler, so the reset runs on the same thread that reads isClicked in the
        // click listener.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isClicked = false;
            }
        }, 1000);
    }

    @Override
    public int getItemCount() {
        // The list must be non-null from the constructor or refreshList.
        return this.list.size();
    }

    /**
     * Caches the four child views of R.layout.list_item so binding avoids repeated lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;
        public ConstraintLayout lock;
        public ImageView new_tag;
        public ImageView cover;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.container = itemView.findViewById(R.id.container);
            this.lock = itemView.findViewById(R.id.lock);
            this.new_tag = itemView.findViewById(R.id.new_tag);
            this.cover = itemView.findViewById(R.id.cover);
        }
    }
}
