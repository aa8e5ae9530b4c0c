/*
 * Backs a ViewPager2 with one TabFragment per category, handing the whole Catagory object to
 * newInstance. refreshTabs swaps the list and notifies the pager.
 */
package com.fenlebex.pixelart.colorbynumber.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.fenlebex.pixelart.colorbynumber.fragments.TabFragment;
import com.fenlebex.pixelart.colorbynumber.model.Catagory;

import java.util.ArrayList;

/**
 * One TabFragment page per category, in list order.
 */
public class TabAdapter extends FragmentStateAdapter {
    private ArrayList<Catagory> list;

    public TabAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, ArrayList<Catagory> list) {
        super(fragmentManager, lifecycle);
        // Kept by reference. createFragment and getItemCount read it only when the pager asks.
        this.list = list;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return TabFragment.newInstance(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Takes the new list; the attached TabLayoutMediator rebuilds the tabs on the change.
     */
    public void refreshTabs(ArrayList<Catagory> list) {
        // Item ids default to positions, so fragments already made for positions still in range
        // are kept across this call, and only positions beyond them get new fragments.
        this.list = list;
        notifyDataSetChanged();
    }
}
