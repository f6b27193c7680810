/*
 * Full-span divider row whose line margins and background come from the bound DiscoveryItem; it
 * ignores clicks.
 */
package com.priviro.services.home.viewholders;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.priviro.services.R;
import com.priviro.services.model.DiscoveryItem;

public class SeperatorViewHolder extends BaseViewHolder<DiscoveryItem> {

    View line;
    LinearLayout seperatorContainer;

    public SeperatorViewHolder(ViewGroup viewGroup) {
        super(viewGroup, R.layout.item_seperator);

        line = view.findViewById(R.id.line);
        seperatorContainer = (LinearLayout) view.findViewById(R.id.seperator_container);
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        layoutParams.setFullSpan(true);
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onBind(DiscoveryItem item) {
        // The cast needs the line's parent to be a LinearLayout. The top and bottom margins take
        // item.padding as raw pixels while left and right keep their values, e.g. padding 8 gives
        // 8 px above and below.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) line.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, item.padding, layoutParams.rightMargin, item.padding);
        line.setLayoutParams(layoutParams);
        // Without hasColor the background is not reset, so a recycled holder keeps any white set
        // by an earlier bind.
        if (item.hasColor) {
            seperatorContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    @Override
    public void onItemClick(DiscoveryItem discoveryItems) {

    }

    @Override
    public void onItemLongClick(DiscoveryItem item) {

    }
}
