/*
 * Shows a single full-width text row whose text comes from item.text on each bind. Its click
 * callbacks do nothing.
 */
package com.priviro.services.home.customer.shops.listing;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.DiscoveryItem;

public class SponsoredViewHolder extends BaseViewHolder<DiscoveryItem> {

    TextView textView;

    public SponsoredViewHolder(ViewGroup viewGroup) {
        super(viewGroup, R.layout.sponsored_layout);
        textView = (TextView) itemView.findViewById(R.id.text);

        // Full span stretches the row across all columns of the staggered grid instead of one.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        layoutParams.setFullSpan(true);
        view.setLayoutParams(layoutParams);

    }

    @Override
    public void onItemClick(DiscoveryItem item) {

    }

    @Override
    public void onItemLongClick(DiscoveryItem item) {

    }

    @Override
    public void onBind(DiscoveryItem item) {
        // Set on every bind, so a recycled row never keeps an earlier label.
        textView.setText(item.text);
    }
}
