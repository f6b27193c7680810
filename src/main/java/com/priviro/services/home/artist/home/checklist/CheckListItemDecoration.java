package com.priviro.services.home.artist.home.checklist;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing of the professional's checklist: the header (position 0) spans the full width; the task
 * cards below it are inset on both sides and separated by the same spacing, with room after the last one.
 */
class CheckListItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public CheckListItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || position == 0) {
            return;
        }

        outRect.left = spacing;
        outRect.right = spacing;
        outRect.top = spacing;

        if (parent.getAdapter() != null && position == parent.getAdapter().getItemCount() - 1) {
            outRect.bottom = spacing;
        }
    }
}
