/*
 * Hosts a sideways-scrolling row of deals inside an outer staggered grid, spanning all of its
 * columns. The constructor sets up the card spacing, a one-row horizontal grid and a
 * NearbyDealsAdapter over an empty list. onBind refills that list from the DiscoveryItem, passes
 * on the click handler and section context, updates the decoration's item count, then redraws.
 */
package com.priviro.services.home.customer.offers.homescreen;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.Deal;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.view.SpacesItemDecoration;

import java.util.ArrayList;

public class NearbyOffersViewHolder extends BaseViewHolder<DiscoveryItem> {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private NearbyDealsAdapter adapter;
    private SpacesItemDecoration spacesItemDecoration;

    public NearbyOffersViewHolder(ViewGroup parent) {
        super(parent, R.layout.nearby_deals_layout);
        ButterKnife.bind(this, itemView);
        // 8 is converted to pixels by AppSettings.getPixel and used as the gap between cards.
        spacesItemDecoration = new SpacesItemDecoration((int) AppSettings.getPixel(context, 8));
        recyclerView.addItemDecoration(spacesItemDecoration);
        // Full span makes this row take the whole width of the outer staggered grid instead of a
        // single column.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        layoutParams.setFullSpan(true);
        view.setLayoutParams(layoutParams);
        // A span count of 1 with HORIZONTAL orientation gives a single row that scrolls sideways.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Nested scrolling is off, so the inner row does not take part in the outer list's
        // vertical scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        // Each card is AppSettings.getWidth divided by 2.3, so a little over two cards fit; for
        // example 1080 gives 469 px.
        adapter = new NearbyDealsAdapter(context, new ArrayList<Deal>(), (AppSettings.getWidth(context)) / 2.3f);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBind(DiscoveryItem item) {
        adapter.clickHandler = item.clickHandler;
        // The adapter's own list is cleared and refilled in place, so the reference the adapter
        // holds stays valid.
        adapter.list.clear();
        adapter.list.addAll(item.dealsList);
        adapter.setValues(item);
        // The decoration gets the new count before the redraw, so spacing is computed for the
        // current number of cards.
        spacesItemDecoration.itemCount = adapter.list.size();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(DiscoveryItem item) {

    }

    @Override
    public void onItemLongClick(DiscoveryItem item) {

    }
}
