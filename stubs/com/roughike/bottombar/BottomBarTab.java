// Stand-in for roughike's BottomBar (not served): one tab, its icon over its title and a count badge.
// The tab XML's attributes other than id, icon and title are kept in extras.
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomBarTab extends LinearLayout {

    public final Bundle extras = new Bundle();

    final ImageView icon;
    final TextView title;
    private final TextView badge;

    BottomBarTab(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        badge = new TextView(context);
        badge.setTextColor(Color.WHITE);
        badge.setVisibility(GONE);
        addView(icon);
        addView(title);
        addView(badge);
    }

    public void setBadgeCount(int count) {
        badge.setText(String.valueOf(count));
        badge.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    public void setBadgeBackgroundColor(int color) {
        badge.setBackgroundColor(color);
    }

    public void removeBadge() {
        badge.setVisibility(GONE);
    }
}
