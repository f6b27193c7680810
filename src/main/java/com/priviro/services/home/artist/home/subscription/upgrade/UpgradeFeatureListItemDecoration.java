/*
 * Adds spacing around feature list rows. Every row except the first gets top spacing and side
 * insets, and the last row also gets bottom spacing. In a three-row list, row 0 gets no offsets,
 * rows 1 and 2 get top and sides, and row 2 also gets bottom.
 */
package com.priviro.services.home.artist.home.subscription.upgrade;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class UpgradeFeatureListItemDecoration extends RecyclerView.ItemDecoration {

    private int sideSpacing;
    private int topSpacing;

    public UpgradeFeatureListItemDecoration(int sideSpacing, int topSpacing) {
        this.sideSpacing = sideSpacing;
        this.topSpacing = topSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Layout position 0 gets no top or side insets, yet a one-row list still gets bottom and
        // sides from the check below.
        if (parent.getChildLayoutPosition(view) != 0) {
            outRect.top = topSpacing;
            outRect.left = sideSpacing;
            outRect.right = sideSpacing;
        }

        // An adapter must be attached to the RecyclerView here, and the bottom gap reuses
        // topSpacing.
        if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
            outRect.bottom = topSpacing;
            outRect.left = sideSpacing;
            outRect.right = sideSpacing;
        }
    }
}
