/*
 * Shows a list of deals as a one-row horizontally scrolling strip that spans the full width of the
 * outer staggered grid. The constructor builds one FeaturedDealsAdapter with cards about 91% of
 * the screen width. Each bind copies the item's deals and click handler into that adapter and
 * refreshes it. An item marked center swaps the spacing decoration for a single-item one.
 */
package com.priviro.services.home.customer.offers.detail;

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
import com.priviro.services.view.SingleItemDecoration;
import com.priviro.services.view.SpacesItemDecoration;

import java.util.ArrayList;

public class HorizontalDealsViewHolder extends BaseViewHolder<DiscoveryItem> {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    FeaturedDealsAdapter adapter;

    /**
     * Spacing decoration is added at construction; the single-item decoration is only attached
     * once an item asks to be centred.
     */
    private SpacesItemDecoration spacesItemDecoration;
    private SingleItemDecoration singleItemDecoration;

    public HorizontalDealsViewHolder(ViewGroup parent) {
        super(parent, R.layout.featured_deals_layout);
        ButterKnife.bind(this, itemView);
        // Spacing of 8 and 16 in units that AppSettings.getPixel converts to pixels for this
        // context.
        spacesItemDecoration = new SpacesItemDecoration((int) AppSettings.getPixel(context, 8));
        recyclerView.addItemDecoration(spacesItemDecoration);
        singleItemDecoration = new SingleItemDecoration((int) AppSettings.getPixel(context, 16));


        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        layoutParams.setFullSpan(true);
        view.setLayoutParams(layoutParams);

        // A grid with one span in horizontal orientation lays the cards out as a single scrolling
        // row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // Card width is the screen width divided by 1.1; with a 1100 px screen each card is 1000
        // px wide.
        adapter = new FeaturedDealsAdapter(context, new ArrayList<>(), AppSettings.getWidth(context) / 1.1f);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(DiscoveryItem item) {

    }

    @Override
    public void onItemLongClick(DiscoveryItem item) {

    }

    @Override
    public void onBind(DiscoveryItem item) {
        // The adapter's own list is refilled in place, because the adapter reads from that list
        // object.
        adapter.clickHandler = item.clickHandler;
        adapter.list.clear();
        adapter.list.addAll(item.dealsList);
        spacesItemDecoration.itemCount = adapter.list.size();
        // Centring swaps decorations once, and the flag is cleared on the item, so binding the
        // same item again does not add the single decoration twice.
        if (item.center) {
            recyclerView.removeItemDecoration(spacesItemDecoration);
            recyclerView.addItemDecoration(singleItemDecoration);
            item.center = false;
        }
        adapter.notifyDataSetChanged();
    }
}
