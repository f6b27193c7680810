/*
 * Hosts the beauty-trends row inside a staggered-grid feed. The constructor builds a single-row
 * horizontal RecyclerView with 8dp spacing and one HorizontalBeautyTrendsAdapter whose card width
 * is the screen width divided by 2.3. Each onBind reuses that adapter: it refills the adapter's
 * list from the DiscoveryItem, passes on the click handler and category values, updates the
 * decoration's item count, then redraws.
 */
package com.priviro.services.home.customer.beautytrends.homescreen;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.view.SpacesItemDecoration;

import java.util.ArrayList;

public class HorizontalBeautyTrendsViewHolder extends BaseViewHolder<DiscoveryItem> {

    @BindView(R.id.recycler_view) RecyclerView recyclerView;

    private HorizontalBeautyTrendsAdapter adapter;
    private SpacesItemDecoration spacesItemDecoration;

    public HorizontalBeautyTrendsViewHolder(ViewGroup viewGroup) {
        super(viewGroup, R.layout.nearby_deals_layout);
        ButterKnife.bind(this, itemView);
        spacesItemDecoration = new SpacesItemDecoration((int) AppSettings.getPixel(context, 8));
        recyclerView.addItemDecoration(spacesItemDecoration);
        // Full span makes the row stretch across every column of the parent staggered grid.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        layoutParams.setFullSpan(true);
        view.setLayoutParams(layoutParams);
        // A span count of 1 laid out horizontally gives a single scrolling row.
        GridLayoutManager gridLayout = new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(gridLayout);
        recyclerView.setNestedScrollingEnabled(false);
        // Example: on a 1080 px wide screen, 1080 / 2.3 ≈ 469.6, cast to 469 px, so about two and
        // a third cards are visible.
        adapter = new HorizontalBeautyTrendsAdapter(context, new ArrayList<>(),  AppSettings.getWidth(context)/2.3f);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBind(DiscoveryItem discoveryItem) {
        adapter.clickHandler = discoveryItem.clickHandler;
        // Clear and addAll fill the list the adapter already holds, so no new adapter is needed.
        adapter.list.clear();
        adapter.list.addAll(discoveryItem.beautyTrendsList);
        adapter.setValues(discoveryItem);
        // The decoration gets the new count before the redraw that uses it.
        spacesItemDecoration.itemCount = adapter.list.size();
        adapter.notifyDataSetChanged();
    }

    /**
     * Taps are handled per card inside the adapter, so row-level clicks do nothing.
     */
    @Override
    public void onItemClick(DiscoveryItem discoveryItem) {

    }

    @Override
    public void onItemLongClick(DiscoveryItem discoveryItem) {

    }
}
