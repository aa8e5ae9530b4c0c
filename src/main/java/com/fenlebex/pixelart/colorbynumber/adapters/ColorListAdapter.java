package com.fenlebex.pixelart.colorbynumber.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlebex.pixelart.colorbynumber.R;
import com.fenlebex.pixelart.colorbynumber.activities.DrawActivity;
import com.fenlebex.pixelart.colorbynumber.activities.TabActivity;
import com.fenlebex.pixelart.colorbynumber.media.MyMediaPlayer;
import com.fenlebex.pixelart.colorbynumber.model.Colors;
import com.fenlebex.pixelart.colorbynumber.tools.DisplayManager;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;

import java.util.ArrayList;

/**
 * Palette strip for DrawActivity. Every listIndex and refresh call casts mCtx, so mCtx must
 * be a DrawActivity.
 */
public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ColorViewHolder> {
    public int width;
    public int height;
    public FrameLayout.LayoutParams layoutParams;
    public MyMediaPlayer mediaPlayer;
    private ArrayList<Colors> list;
    private Activity mCtx;

    public ColorListAdapter(Activity mCtx, ArrayList<Colors> list) {
        this.mCtx = mCtx;
        this.list = list;
        this.mediaPlayer = new MyMediaPlayer(mCtx);
        this.calculateSize();
    }

    private void animateClick(View view) {
        Animation anim = AnimationUtils.loadAnimation(this.mCtx, R.anim.pop_in_low);
        anim.setDuration(200L);
        view.startAnimation(anim);
    }

    private void calculateSize() {
        this.height = DisplayManager.getScreenHeight(this.mCtx);
        this.width = DisplayManager.getScreenWidth(this.mCtx);
        // Cells are square with a side of one tenth of the screen height. For example, 1920 px
        // gives 192 px.
        this.height = height / 10;
        // One LayoutParams instance is shared by every cell, so changing it changes all of them.
        this.layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.layoutParams.height = Math.round(height);
        this.layoutParams.width = Math.round(height);
        this.layoutParams.gravity = Gravity.CENTER;
    }

    public void refresh(ArrayList<Colors> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.text.setText(String.valueOf(list.get(position).getIndex()));
        holder.color.setBackgroundColor(list.get(position).getColor());
        holder.parent.setBackgroundColor(list.get(position).getColor());
        // The check mark shows only for completed colors.
        if (!list.get(position).isComplete()) {
            holder.color.setVisibility(View.GONE);
        } else {
            holder.color.setVisibility(View.VISIBLE);
        }
        // The selected entry is enlarged 1.5x and underlined. Other entries reset scale and paint
        // flags, because selection changes between rebinds.
        if (position == ((DrawActivity) mCtx).listIndex) {
            holder.text.setScaleX(1.5f);
            holder.text.setScaleY(1.5f);
            holder.text.setPaintFlags(holder.text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            holder.text.setScaleX(1);
            holder.text.setScaleY(1);
            // Clears only the underline, keeping anti-aliasing and the other flags.
            holder.text.setPaintFlags(holder.text.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }
        // Selecting updates the activity index, the global selected color and the fill tint, then
        // rebinds all so the highlight moves. On any exception TabActivity is started, and this
        // activity is not finished.
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    mediaPlayer.playClickSound();
                    animateClick(view);
                    ((DrawActivity) mCtx).listIndex = position;
                    MyConstant.selected_color = list.get(position).getColor();
                    ((DrawActivity) mCtx).refreshHint();
                    ((DrawActivity) mCtx).iv_bg_fill.setColorFilter(MyConstant.selected_color);
                    notifyDataSetChanged();
                } catch (Exception e) {
                    mCtx.startActivity(new Intent(mCtx, TabActivity.class));
                }
            }
        });
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(this.mCtx);
        // With a null parent the XML root params are ignored, so the shared params are applied
        // below.
        View view = inflater.inflate(R.layout.col_list_item, null);
        view.setLayoutParams(this.layoutParams);
        return new ColorViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    /**
     * Each position gets its own view type, so a holder is never reused for a different position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout parent;
        public ImageView color;
        public TextView text;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            this.parent = itemView.findViewById(R.id.parent);
            this.color = itemView.findViewById(R.id.check);
            this.text = itemView.findViewById(R.id.text);
        }
    }
}
