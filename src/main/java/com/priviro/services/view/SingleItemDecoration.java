package com.priviro.services.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Margins for a horizontal list that shows a single card: the same space on both sides of every
 * item, so the card sits in the middle of the list.
 */
public class SingleItemDecoration extends RecyclerView.ItemDecoration {

    private final int margin;

    public SingleItemDecoration(int margin) {
        this.margin = margin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = margin;
        outRect.right = margin;
    }
}
