/*
 * Feeds a ViewPager with one inflated slide per SliderItem, in list order. instantiateItem
 * inflates the page, sets its image, wires the tap and attaches the page to the container. The
 * page view itself is the key object the pager keeps, so isViewFromObject compares by identity and
 * destroyItem removes that same view. A tap plays the host's click sound, then onSlideClick
 * switches on the item's type string to pick an action on the TabActivity.
 */
package com.fenlebex.pixelart.colorbynumber.adapters;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.fenlebex.pixelart.colorbynumber.R;
import com.fenlebex.pixelart.colorbynumber.activities.TabActivity;
import com.fenlebex.pixelart.colorbynumber.model.SliderItem;
import com.fenlebex.pixelart.colorbynumber.tools.RedirectManager;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;

import java.util.ArrayList;

/**
 * Promo slides of the home screen. Built-in slides show a drawable (picture holds its id as
 * text); server slides show the saved image file. A tap does the slide type's action.
 */
public class AdSliderAdapter extends PagerAdapter {
    /**
     * Must be a TabActivity, because taps reach its media player and its purchase, share,
     * reward-list and rewarded-video methods.
     */
    private TabActivity mCtx;
    /**
     * Kept by reference, not copied, and getCount reads its size on each call, so a change to the
     * list needs notifyDataSetChanged on this adapter.
     */
    private ArrayList<SliderItem> list;

    public AdSliderAdapter(TabActivity mCtx, ArrayList<SliderItem> list) {
        this.mCtx = mCtx;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are keyed by their own view, so an identity check is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.slider_item, container, false);
        ImageView image = view.findViewById(R.id.slide_image);
        final SliderItem item = list.get(position);

        // An offline slide stores a drawable resource id as decimal text, so parseInt turns it
        // back into the id. A server slide with a null picture gets no image set here.
        if (item.isOffline())
            image.setImageResource(Integer.parseInt(item.getPicture()));
        else if (item.getPicture() != null)
            image.setImageBitmap(BitmapFactory.decodeFile(item.getPicture()));

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCtx.mediaPlayer.playClickSound();
                onSlideClick(item);
            }
        });

        // The pager does not attach the page itself. It only keeps the returned object, which is
        // this same view, so the two steps must stay together.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }

    private void onSlideClick(SliderItem item) {
        switch (item.getType()) {
            case "premium":
                mCtx.buyPremium();
                break;
            case "more_apps":
                RedirectManager.moreApps(mCtx);
                break;
            case "share":
                TabActivity.shareApp(mCtx);
                break;
            case "daily_reward":
                mCtx.showRewardList();
                break;
            case "free_bucket_5":
            case "free_bucket_10":
                // The reward handler pays the fills of the bucket slide tapped last.
                MyConstant.BUCKET_AD_CLICK = item.getType();
                // The host flag is cleared before the video is shown, so a value left by an
                // earlier request does not carry over to this one.
                mCtx.unlockpic = false;
                mCtx.showRewardedVideo("");
                break;
            default:
                // Server slides open their link.
                try {
                    // If no installed app handles the VIEW intent for the parsed link, the
                    // exception is caught and the tap does nothing more.
                    mCtx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink())));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
