/*
 * Backs a ViewPager2 with one GalleryFragment per GalleryItem, built on demand from that item's
 * type alone.
 */
package com.fenlebex.pixelart.colorbynumber.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.fenlebex.pixelart.colorbynumber.fragments.GalleryFragment;
import com.fenlebex.pixelart.colorbynumber.model.GalleryItem;

import java.util.ArrayList;

/**
 * One GalleryFragment page per gallery tab, in list order.
 */
public class GalleryTabAdapter extends FragmentStateAdapter {
    private ArrayList<GalleryItem> list;

    public GalleryTabAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, ArrayList<GalleryItem> list) {
        super(fragmentManager, lifecycle);
        // Kept by reference. createFragment and getItemCount read it only when the pager asks.
        this.list = list;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // FragmentStateAdapter can restore pages from saved state without calling this again, so
        // all a page needs must travel through newInstance's argument.
        return GalleryFragment.newInstance(list.get(position).getType());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
