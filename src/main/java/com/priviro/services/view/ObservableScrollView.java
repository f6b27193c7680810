package com.priviro.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * {@link ScrollView} that tells its {@link ScrollViewListener} when it has been scrolled to the
 * end of its content (to load the next page of a list shown inside it).
 */
public class ObservableScrollView extends ScrollView {

    private ScrollViewListener scrollViewListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener == null || getChildCount() == 0 || y <= oldy) {
            return;
        }
        View content = getChildAt(getChildCount() - 1);
        int remaining = content.getBottom() - (getHeight() + getScrollY());
        if (remaining <= 0) {
            scrollViewListener.onScrollEnded(this, x, y, oldx, oldy);
        }
    }
}
