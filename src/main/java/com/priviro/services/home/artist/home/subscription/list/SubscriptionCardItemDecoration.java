package com.priviro.services.home.artist.home.subscription.list;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing of the horizontal carousel of plan cards: the first and last cards keep a full margin from
 * the screen's edges, cards in between are separated by half of it, and every card gets half of it
 * above and below.
 */
class SubscriptionCardItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public SubscriptionCardItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int itemCount = parent.getAdapter() != null ? parent.getAdapter().getItemCount() : 0;

        outRect.left = position == 0 ? spacing : spacing / 4;
        outRect.right = position == itemCount - 1 ? spacing : spacing / 4;
        outRect.top = spacing / 2;
        outRect.bottom = spacing / 2;
    }
}
