/*
 * A FragmentStatePagerAdapter with an artists page at position 0 and a works page at position 1,
 * which can be locked to a single page. setLocked stores the lock and the chosen page, then calls
 * notifyDataSetChanged. While locked, getCount returns 1, and getItem and getPageTitle map every
 * position to the locked index. getItemPosition always returns POSITION_NONE, so the pager
 * rebuilds its fragments on each change.
 */
package com.priviro.services.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.priviro.services.R;
import com.priviro.services.home.customer.search.works.FragmentDiscoveryWorks;
import com.priviro.services.home.customer.shops.listing.FragmentDiscoveryArtists;

import timber.log.Timber;

public class DiscoveryViewPagerAdapter extends FragmentStatePagerAdapter {
    Bundle bundle;
    /**
     * Created once from the bundle and then reused, so the artists page is not rebuilt each time
     * getItem is called.
     */
    Fragment artistFragment;
    Context context;
    private boolean locked = false;
    private int lockedIndex;

    public DiscoveryViewPagerAdapter(FragmentManager fm, Context context, Bundle bundle) {
        super(fm);
        this.context = context;
        this.bundle = bundle;
    }

    public void setLocked(boolean locked, int page) {
        this.locked = locked;
        this.lockedIndex = page;
        this.notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        // While locked, the single visible position 0 is redirected. For example, locking on page
        // 1 makes position 0 show the works fragment.
        if (locked)
            position = lockedIndex;


        Timber.d("Item Position: " + position);

        switch (position) {
            case 0:
                if (artistFragment == null)
                    artistFragment = FragmentDiscoveryArtists.create(bundle);

                fragment = artistFragment;
                break;
            case 1 :
                // Unlike the artists page, a new works fragment is created on every call.
                fragment = new FragmentDiscoveryWorks();
                break;
        }
        // Any position other than 0 or 1 returns null.
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // This uses the same redirection as getItem, so the title matches the fragment actually
        // shown.
        if (locked)
            position = lockedIndex;

        Timber.d("Page title Position: " + position);

        String title = null;
        // Position 0 takes its title from discovery_tab2 and position 1 from discovery_tab1.
        switch (position) {
            case 0:
                title = context.getString(R.string.discovery_tab2);
                break;
            case 1:
                title = context.getString(R.string.discovery_tab1);
                break;
        }
        return title;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (locked) {
            count = 1;
            Timber.d("Count: 1");
        } else {
            count = 2;
            Timber.d("Count: 2");
        }
        return count;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing fragment as stale, so locking or unlocking rebuilds
        // the pages instead of keeping the old ones.
        return POSITION_NONE;
    }
}
