/*
 * Serves a caller-supplied list of fragments to a ViewPager by position and list size. As a state
 * adapter, it may destroy off-screen fragments and keep only their saved state.
 */
package com.quanevo.unemployment.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class WallpaperPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;

    public WallpaperPagerAdapter(FragmentManager fragmentManager, List<Fragment> list) {
        super(fragmentManager);
        this.fragments = list;
    }

    @Override
    public Fragment getItem(int i) {
        return this.fragments.get(i);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }
}
