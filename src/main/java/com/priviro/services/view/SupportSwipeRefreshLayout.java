package com.priviro.services.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * {@link SwipeRefreshLayout} whose list is not its direct child: the pull-to-refresh gesture only
 * starts when the list set with {@link #setInternalRecyclerView(RecyclerView)} is scrolled to its top.
 */
public class SupportSwipeRefreshLayout extends SwipeRefreshLayout {

    private RecyclerView internalRecyclerView;

    public SupportSwipeRefreshLayout(Context context) {
        super(context);
    }

    public SupportSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInternalRecyclerView(RecyclerView recyclerView) {
        this.internalRecyclerView = recyclerView;
    }

    @Override
    public boolean canChildScrollUp() {
        if (internalRecyclerView != null) {
            return internalRecyclerView.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }
}
