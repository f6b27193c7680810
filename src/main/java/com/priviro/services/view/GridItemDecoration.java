package com.priviro.services.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing for the cells of a grid.
 * <p>
 * {@code spanCount} is the number of cells in a line across the grid (columns of a vertical grid,
 * rows of a horizontal one), {@code spacing} the space around the grid's edges (if
 * {@code includeEdge}) and, unless a separate {@code gridSpacing} is given, between the cells.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private final int spacing;
    private final boolean includeEdge;
    private final int gridSpacing;

    public GridItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this(spanCount, spacing, includeEdge, spacing);
    }

    public GridItemDecoration(int spanCount, int spacing, boolean includeEdge, int gridSpacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.gridSpacing = gridSpacing;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public int getSpanCount() {
        return spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || spanCount <= 0) {
            return;
        }

        int spans = spanCount;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // the layout manager knows best how many cells share a line
            spans = Math.min(spanCount, ((GridLayoutManager) layoutManager).getSpanCount());
        }
        boolean horizontal = layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL;

        int indexInLine = position % spans;
        int itemCount = state.getItemCount();
        boolean firstLine = position < spans;
        boolean lastLine = itemCount > 0 && position / spans == (itemCount - 1) / spans;

        // offsets across the lines (left/right of a vertical grid's columns)
        int start;
        int end;
        if (includeEdge) {
            start = indexInLine == 0 ? spacing : gridSpacing / 2;
            end = indexInLine == spans - 1 ? spacing : gridSpacing / 2;
        } else {
            start = indexInLine * gridSpacing / spans;
            end = gridSpacing - (indexInLine + 1) * gridSpacing / spans;
        }
        // offsets along the lines (top/bottom of a vertical grid's rows)
        int before;
        int after;
        if (includeEdge) {
            before = firstLine ? spacing : gridSpacing / 2;
            after = lastLine ? spacing : gridSpacing / 2;
        } else {
            before = firstLine ? 0 : gridSpacing / 2;
            after = lastLine ? 0 : gridSpacing / 2;
        }

        if (horizontal) {
            outRect.top = start;
            outRect.bottom = end;
            outRect.left = before;
            outRect.right = after;
        } else {
            outRect.left = start;
            outRect.right = end;
            outRect.top = before;
            outRect.bottom = after;
        }
    }
}
