package com.priviro.services.util;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Spacing between cards of a RecyclerView: every card gets half the spacing on each side (so two
 * neighbours are a full spacing apart) and the list gets a full spacing at its top and edges.
 * Works with linear, grid and staggered-grid layout managers.
 */
public class CardItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public CardItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        int half = spacing / 2;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        int spanCount = 1;
        int spanIndex = 0;
        boolean fullSpan = false;
        if (lm instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) lm).getSpanCount();
            if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                spanIndex = lp.getSpanIndex();
                fullSpan = lp.isFullSpan();
            }
        } else if (lm instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) lm;
            spanCount = glm.getSpanCount();
            spanIndex = glm.getSpanSizeLookup().getSpanIndex(position, spanCount);
            fullSpan = glm.getSpanSizeLookup().getSpanSize(position) == spanCount;
        }

        if (spanCount <= 1 || fullSpan) {
            outRect.left = spacing;
            outRect.right = spacing;
        } else {
            outRect.left = spanIndex == 0 ? spacing : half;
            outRect.right = spanIndex == spanCount - 1 ? spacing : half;
        }
        // first row: the first item, and the items of a grid's first row (span index == position)
        outRect.top = position == 0 || (!fullSpan && spanIndex == position) ? spacing : half;
        outRect.bottom = half;
    }
}
