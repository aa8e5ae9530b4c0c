/*
 * Binds each Shapes entry to a square cell showing the bitmap at that entry's shape index, tinted
 * with one fixed colour. Selection is written in two places at once: the host's listIndex, which
 * decides the highlight at bind time, and MyConstant.selected_shape, which holds the chosen
 * shape's number. A tap sets both, asks the host to refreshView, then rebinds every cell so the
 * enlarged, highlighted entry moves. refresh swaps in a new list and rebinds the same way.
 */
package com.fenlebex.pixelart.colorbynumber.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.fenlebex.pixelart.colorbynumber.activities.ColorByShapeActivity;
import com.fenlebex.pixelart.colorbynumber.media.MyMediaPlayer;
import com.fenlebex.pixelart.colorbynumber.model.Shapes;
import com.fenlebex.pixelart.colorbynumber.tools.DisplayManager;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;

import java.util.ArrayList;

/**
 * Shape palette strip for ColorByShapeActivity, like ColorListAdapter_Story. Each entry shows its
 * shape tinted with the style colour, a check mark once complete, and is enlarged while selected.
 * mCtx must be a ColorByShapeActivity.
 */
public class ColorListAdapter_Shape extends RecyclerView.Adapter<ColorListAdapter_Shape.ShapeViewHolder> {
    public int width;
    /**
     * After calculateSize this holds the cell side in pixels, not the screen height.
     */
    public int height;
    /**
     * One instance is shared by every cell, so changing it resizes all of them.
     */
    public FrameLayout.LayoutParams layoutParams;
    public MyMediaPlayer mediaPlayer;
    private ArrayList<Shapes> list;
    /**
     * Indexed by a shape's number, so every getShape() value in the list must be a valid index
     * into this array.
     */
    private Bitmap[] shapeStyle;
    /**
     * Tint applied to every entry, whatever its shape.
     */
    private int shapeColor;
    private Activity mCtx;

    public ColorListAdapter_Shape(Activity mCtx, ArrayList<Shapes> list, Bitmap[] shapeStyle, int shapeColor) {
        this.mCtx = mCtx;
        this.list = list;
        this.shapeStyle = shapeStyle;
        this.shapeColor = shapeColor;
        this.mediaPlayer = new MyMediaPlayer(mCtx);
        // Runs once in the constructor, so cell size follows the screen height at creation. For
        // example, a 2400 px screen gives 240 px cells.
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
        // Square cells of a tenth of the screen height, as in the colour palettes.
        this.height = height / 10;
        this.layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.layoutParams.height = Math.round(height);
        this.layoutParams.width = Math.round(height);
        this.layoutParams.gravity = Gravity.CENTER;
    }

    public void refresh(ArrayList<Shapes> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ShapeViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final Shapes item = list.get(position);
        // Throws ArrayIndexOutOfBoundsException if an entry's shape number is outside shapeStyle.
        holder.shape.setImageBitmap(shapeStyle[item.getShape()]);
        holder.shape.setColorFilter(shapeColor);
        if (!item.isComplete()) {
            holder.check.setVisibility(View.GONE);
        } else {
            // Holders are reused across positions, so both branches set visibility explicitly
            // rather than relying on the layout default.
            holder.check.setVisibility(View.VISIBLE);
        }
        // The selected entry is enlarged on a highlighted background.
        if (position == ((ColorByShapeActivity) mCtx).listIndex) {
            holder.shape.setScaleX(1.3f);
            holder.shape.setScaleY(1.3f);
            holder.parent.setBackgroundColor(mCtx.getResources().getColor(R.color.shape_item_selected));
        } else {
            holder.shape.setScaleX(1);
            holder.shape.setScaleY(1);
            // Scale and background are reset for unselected entries because a reused holder may
            // still carry the highlight from another position.
            holder.parent.setBackgroundColor(Color.TRANSPARENT);
        }
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaPlayer.playClickSound();
                animateClick(view);
                ((ColorByShapeActivity) mCtx).listIndex = position;
                MyConstant.selected_shape = item.getShape();
                ((ColorByShapeActivity) mCtx).refreshView();
                // Rebinding every cell moves the highlight from the old entry to the new one.
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    @Override
    public ShapeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(this.mCtx);
        // Inflated without a parent, so the XML root size is dropped and the shared square params
        // are applied next.
        View view = inflater.inflate(R.layout.shape_list_item, null);
        view.setLayoutParams(this.layoutParams);
        return new ShapeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    public class ShapeViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout parent;
        public ImageView shape;
        public ImageView check;

        public ShapeViewHolder(@NonNull View itemView) {
            super(itemView);
            this.parent = itemView.findViewById(R.id.parent);
            this.shape = itemView.findViewById(R.id.shape);
            this.check = itemView.findViewById(R.id.check);
        }
    }
}
