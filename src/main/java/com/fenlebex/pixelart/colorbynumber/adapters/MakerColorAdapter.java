/*
 * Shows one square cell per colour int, each painted with its colour. The selected colour is not
 * stored here. It lives in MyConstant.selected_color, and the host's manual_color flag says
 * whether a picker colour overrides the palette. A tap writes the colour to that global, clears
 * the host's picker flag and preview, and rebinds all cells so the check mark follows the new
 * choice.
 */
package com.fenlebex.pixelart.colorbynumber.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlebex.pixelart.colorbynumber.R;
import com.fenlebex.pixelart.colorbynumber.activities.PixelArtMakerActivity;
import com.fenlebex.pixelart.colorbynumber.media.MyMediaPlayer;
import com.fenlebex.pixelart.colorbynumber.tools.DisplayManager;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;

import java.util.ArrayList;

/**
 * Palette strip for PixelArtMakerActivity. mCtx must be a PixelArtMakerActivity. The check mark
 * shows on the selected colour unless a picker colour (manual_color) is in use.
 */
public class MakerColorAdapter extends RecyclerView.Adapter<MakerColorAdapter.ColorViewHolder> {
    public MyMediaPlayer mediaPlayer;
    public FrameLayout.LayoutParams layoutParams;
    /**
     * Colour ints, used directly as cell backgrounds and as the value stored when a cell is
     * tapped.
     */
    private ArrayList<Integer> list;
    private Activity mCtx;

    public MakerColorAdapter(Activity mCtx, ArrayList<Integer> list) {
        this.mCtx = mCtx;
        this.list = list;
        this.mediaPlayer = new MyMediaPlayer(mCtx);
        // square cells of a tenth of the screen height, as in the other palettes
        int side = DisplayManager.getScreenHeight(mCtx) / 10;
        // Fixed size set in the constructor. For example, a 2000 px high screen gives 200 px
        // cells.
        this.layoutParams = new FrameLayout.LayoutParams(side, side);
        this.layoutParams.gravity = Gravity.CENTER;
    }

    private void animateClick(View view) {
        Animation anim = AnimationUtils.loadAnimation(this.mCtx, R.anim.pop_in_low);
        anim.setDuration(200L);
        view.startAnimation(anim);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Cast on every bind, so binding with any other host activity throws ClassCastException.
        final PixelArtMakerActivity activity = (PixelArtMakerActivity) mCtx;
        holder.parent.setBackgroundColor(list.get(position));
        // While a picker colour is active, no palette cell shows the check, even one equal to the
        // global colour.
        if (!activity.manual_color && list.get(position) == MyConstant.selected_color)
            holder.check.setVisibility(View.VISIBLE);
        else
            holder.check.setVisibility(View.GONE);
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaPlayer.playClickSound();
                animateClick(view);
                // Uses the position captured at bind time; the full rebind below keeps every
                // captured position in step with the list.
                MyConstant.selected_color = list.get(position);
                activity.manual_color = false;
                activity.iv_picked_color.setImageDrawable(null);
                // Rebinds every cell so the check moves to the chosen colour and leaves the old
                // one.
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the XML root size is dropped and the shared square params
        // are applied next.
        View view = LayoutInflater.from(this.mCtx).inflate(R.layout.maker_col_item, null);
        view.setLayoutParams(this.layoutParams);
        return new ColorViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout parent;
        public ImageView check;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            this.parent = itemView.findViewById(R.id.parent);
            this.check = itemView.findViewById(R.id.check);
        }
    }
}
