// Stand-in for roughike's BottomBar (not served): one tab, its icon over its title. The tab XML's
// attributes other than id, icon and title are kept in extras.
package com.roughike.bottombar;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomBarTab extends LinearLayout {

    public final Bundle extras = new Bundle();

    final ImageView icon;
    final TextView title;

    BottomBarTab(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        addView(icon);
        addView(title);
    }
}
