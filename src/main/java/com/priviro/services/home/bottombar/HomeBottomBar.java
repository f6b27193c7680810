/*
 * Adds two kinds of special tab to BottomBar's click handling, chosen by keys in the tab's extras.
 * An isMenu tab is never selected; its view id only goes to the tab-select listener. A
 * requireAccess tab is selected only if AppSettings.hasAccess reports access, so activity must be
 * set before such a tab is clicked.
 */
package com.priviro.services.home.bottombar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.BottomBarTab;
import com.priviro.services.AppSettings;
import com.priviro.services.util.HasAccessCallback;

public class HomeBottomBar extends BottomBar {
    public Activity activity;

    public HomeBottomBar(Context context) {
        super(context);
    }

    public HomeBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
        BottomBarTab newTab = (BottomBarTab) v;
        if (newTab.extras.containsKey("isMenu")) {
            if (getOnTabSelectListener() != null) {
                getOnTabSelectListener().onTabSelected(v.getId());
            }
        } else
        if (newTab.extras.containsKey("requireAccess")) {
            AppSettings.hasAccess(activity, false, false, new HasAccessCallback() {
                @Override
                public void done(boolean hasAccess) {
                    if (hasAccess) {
                        // This runs inside the callback, so the tab switches only when hasAccess
                        // answers true and stays unchanged when access is refused.
                        HomeBottomBar.super.onClick(v);
                    }
                }
            });
        } else {
            super.onClick(v);
        }
    }
}
