// Stand-in for roughike's BottomBar (not served): a row of tabs read from the XML resource that the
// layout names in bb_tabXmlResource (<tabs><tab id= icon= title= .../></tabs>); a click selects a tab
// and tells the listener; the selected tab is marked selected (its icon's state).
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import org.xmlpull.v1.XmlPullParser;

public class BottomBar extends LinearLayout implements View.OnClickListener {

    private OnTabSelectListener onTabSelectListener;
    private int currentTabId;

    public BottomBar(Context context) {
        super(context);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("bb_tabXmlResource".equals(attrs.getAttributeName(i))) {
                setItems(attrs.getAttributeResourceValue(i, 0));
            }
        }
    }

    public void setItems(int xmlRes) {
        removeAllViews();
        try (XmlResourceParser parser = getResources().getXml(xmlRes)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    addView(readTab(parser), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad bottom bar tabs", e);
        }
        if (getChildCount() > 0) {
            currentTabId = getChildAt(0).getId();
            getChildAt(0).setSelected(true);
        }
    }

    private BottomBarTab readTab(XmlResourceParser parser) {
        BottomBarTab tab = new BottomBarTab(getContext());
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            int resource = parser.getAttributeResourceValue(i, 0);
            if ("id".equals(name)) {
                tab.setId(resource);
            } else if ("icon".equals(name)) {
                tab.icon.setImageResource(resource);
            } else if ("title".equals(name)) {
                tab.title.setText(resource != 0 ? getResources().getString(resource) : parser.getAttributeValue(i));
            } else {
                tab.extras.putString(name, parser.getAttributeValue(i));
            }
        }
        tab.setOnClickListener(this);
        return tab;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && currentTabId != 0) {
            listener.onTabSelected(currentTabId);
        }
    }

    public OnTabSelectListener getOnTabSelectListener() {
        return onTabSelectListener;
    }

    public void selectTabWithId(int tabId) {
        onClick(findViewById(tabId));
    }

    public void selectTabAtPosition(int position) {
        onClick(getChildAt(position));
    }

    public BottomBarTab getTabWithId(int tabId) {
        return (BottomBarTab) findViewById(tabId);
    }

    @Override
    public void onClick(View v) {
        currentTabId = v.getId();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(getChildAt(i) == v);
        }
        // This stub calls onTabSelected on every click, even when the tab clicked is already the
        // selected one; the library calls onTabSelected only when the selection changes, and
        // passes a repeat selection of the same tab to its separate reselect listener instead.
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(currentTabId);
        }
    }
}
