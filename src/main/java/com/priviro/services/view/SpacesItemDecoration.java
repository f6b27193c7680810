package com.priviro.services.view;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the items of a RecyclerView.
 * <p>
 * In a horizontal list (the home feed's rows of cards) every card gets the space on both sides,
 * and the first and last cards twice the space at the list's ends; set {@link #itemCount} to the
 * number of items so the last card is known. In any other list every item gets half the space on
 * each side, so neighbours are a full space apart.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    /** The number of items in the list; 0 if it isn't known. */
    public int itemCount;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        boolean horizontal = layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL;

        if (horizontal) {
            outRect.left = position == 0 ? space * 2 : space;
            outRect.right = itemCount > 0 && position == itemCount - 1 ? space * 2 : space;
        } else {
            int half = space / 2;
            outRect.left = half;
            outRect.right = half;
            outRect.top = half;
            outRect.bottom = half;
        }
    }
}
