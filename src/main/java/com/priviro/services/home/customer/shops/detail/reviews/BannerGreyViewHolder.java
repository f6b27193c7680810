/*
 * Binds a DiscoveryItem's text into one TextView inside a cell that spans every column of a
 * staggered grid; its click callbacks do nothing.
 */
package com.priviro.services.home.customer.shops.detail.reviews;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Utility;

public class BannerGreyViewHolder extends BaseViewHolder<DiscoveryItem> {

    TextView name;

    public BannerGreyViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_professional_review_header);
        name = (TextView) view.findViewById(R.id.textv_pro_review_header);

        // Copying the inflated params into staggered-grid params keeps their size while
        // setFullSpan stretches the cell across all columns.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        layoutParams.setFullSpan(true);
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onBind(DiscoveryItem item) {
        if(!Utility.isEmpty(item.text)){
            name.setText(item.text);
        }
        else {
            // Clearing is needed because a reused holder would otherwise still show the previous
            // item's text.
            name.setText("");
        }
    }

    @Override
    public void onItemClick(DiscoveryItem item) {

    }

    @Override
    public void onItemLongClick(DiscoveryItem item) {

    }
}
