/*
 * Serves pages from a list of ready-made BaseFragment instances and takes each tab title from that
 * fragment's getTitle.
 */
package com.priviro.services.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.priviro.services.ui.BaseFragment;

import java.util.List;

/**
 * Pages through a fixed list of {@link BaseFragment}s; each page's tab shows the fragment's title.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private final List<BaseFragment> fragments;

    public ViewPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Hands back the stored instance rather than creating a new fragment.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives a pager with no pages.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getTitle();
    }
}
