/*
 * Carries a reference to a support-library ViewPager, which getViewPager returns unchanged.
 */
package com.priviro.services.event;

import android.support.v4.view.ViewPager;

public class DiscoverViewPagerSetUpDoneEvent {

    ViewPager viewPager;
    public DiscoverViewPagerSetUpDoneEvent(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public ViewPager getViewPager(){
        return viewPager;
    }
}
