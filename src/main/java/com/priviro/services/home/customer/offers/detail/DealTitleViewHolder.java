/*
 * Shows a discovery item's text as a title row that spans the full width of a staggered grid, with
 * the item's padding value below it.
 */
package com.priviro.services.home.customer.offers.detail;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Utility;

public class DealTitleViewHolder extends BaseViewHolder<DiscoveryItem> {

    @BindView(R.id.title)
    TextView title;

    public DealTitleViewHolder(ViewGroup parent) {
        super(parent, R.layout.deal_title_item);
        ButterKnife.bind(this, itemView);

        // Full span stretches the title across all grid columns.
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
        // Empty text leaves the TextView showing whatever it held before.
        if(!Utility.isEmpty(item.text)) {
            title.setText(item.text);
        }
        // Bottom padding is set on every bind, zero included, so a recycled row takes the current
        // item's spacing.
        title.setPadding(0, 0, 0, item.padding);
    }
}
