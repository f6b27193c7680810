/*
 * Full-width booking separator row in a staggered grid; it binds no data and ignores clicks.
 */
package com.priviro.services.home.viewholders;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

import com.priviro.services.R;
import com.priviro.services.model.DiscoveryItem;

public class BookingSeperatorViewHolder extends BaseViewHolder<DiscoveryItem> {

    public BookingSeperatorViewHolder(ViewGroup viewGroup) {
        super(viewGroup, R.layout.item_booking_separator);
        // Copies the inflated params and sets full span so the row covers every column; this must
        // follow super, which assigns view.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        layoutParams.setFullSpan(true);
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onBind(DiscoveryItem discoveryItems) {

    }

    @Override
    public void onItemClick(DiscoveryItem item) {

    }

    @Override
    public void onItemLongClick(DiscoveryItem item) {

    }
}
