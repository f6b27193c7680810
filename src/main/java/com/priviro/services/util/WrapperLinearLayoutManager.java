package com.priviro.services.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import timber.log.Timber;

/**
 * A vertical {@link LinearLayoutManager} for lists whose data is replaced from several network
 * callbacks at once (the home feed): a layout pass that finds the adapter out of step with the
 * list it laid out last is logged and skipped instead of crashing, and the next
 * {@code notifyDataSetChanged()} lays the list out again.
 */
public class WrapperLinearLayoutManager extends LinearLayoutManager {

    public WrapperLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapperLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public WrapperLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Timber.e(e, "RecyclerView inconsistency while laying out the list");
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // The feed replaces its whole list at once, predictive animations can't follow it
        return false;
    }
}
