// Stand-in for roughike's BottomBar (not served): called when a tab is selected.
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
