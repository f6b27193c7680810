/*
 * Supplies the ViewPager with fragments from a plain list. addPage and clear change the list and
 * then notify the pager. getItemPosition reports each page's current index, or POSITION_NONE for a
 * fragment no longer in the list, so the pager drops pages after clear().
 */
package com.priviro.services.home.helpermodals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a helper modal: one fragment per instruction step, swiped through in a ViewPager.
 */
public class HelperPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Index in this list is the page position the pager sees.
     */
    private final List<Fragment> pages = new ArrayList<>();

    public HelperPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addPage(Fragment page) {
        pages.add(page);
        notifyDataSetChanged();
    }

    public void clear() {
        pages.clear();
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returns POSITION_NONE for fragments no longer held, which tells the pager to destroy
        // them.
        int index = pages.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }
}
