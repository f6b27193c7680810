/*
 * Binds a small category subtitle row and forwards clicks to the item's clickHandler whenever one
 * is set.
 */
package com.priviro.services.home.viewholders;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priviro.services.R;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Utility;

public class DiscoverySubtitleSmallViewHolder extends BaseViewHolder<DiscoveryItem> {

    TextView categoryName;
    TextView showing;


    public DiscoverySubtitleSmallViewHolder(ViewGroup viewGroup) {
        super(viewGroup, R.layout.item_discovery_feature_artists_subtitle_small);

        categoryName = (TextView) itemView.findViewById(R.id.category_name);
        showing = (TextView) itemView.findViewById(R.id.default_text);
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        layoutParams.setFullSpan(true);
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onBind(DiscoveryItem item) {
        // There are three exclusive cases. Empty text shows the all-categories label and leaves
        // the showing label untouched. hideText hides the showing label without setting the name.
        // Otherwise both labels are shown, e.g. text Music puts the show_ string beside Music.
        if (Utility.isEmpty(item.text)) {
            categoryName.setText(context.getString(R.string.all_categories));
        } else if (item.hideText) {
            showing.setVisibility(View.GONE);
        } else {
            showing.setVisibility(View.VISIBLE);
            showing.setText(context.getString(R.string.show_));
            categoryName.setText(item.text);
        }
    }

    @Override
    public void onItemClick(DiscoveryItem discoveryItems) {
        // Unlike the title holders, this click has no disableMore check.
        if (!Utility.isEmpty(discoveryItems.clickHandler)) {
            discoveryItems.clickHandler.onClick(discoveryItems);
        }
    }

    @Override
    public void onItemLongClick(DiscoveryItem item) {

    }
}
