package com.priviro.services.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the items of a vertical list: the given space below every item but the last one, and,
 * if asked, above the first item and below the last one too.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int verticalSpaceHeight;
    private final boolean includeEdges;

    public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
        this(verticalSpaceHeight, false);
    }

    public VerticalSpaceItemDecoration(int verticalSpaceHeight, boolean includeEdges) {
        this.verticalSpaceHeight = verticalSpaceHeight;
        this.includeEdges = includeEdges;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int itemCount = parent.getAdapter() != null ? parent.getAdapter().getItemCount() : 0;
        boolean isLast = position == itemCount - 1;

        if (includeEdges && position == 0) {
            outRect.top = verticalSpaceHeight;
        }
        if (!isLast || includeEdges) {
            outRect.bottom = verticalSpaceHeight;
        }
    }
}
