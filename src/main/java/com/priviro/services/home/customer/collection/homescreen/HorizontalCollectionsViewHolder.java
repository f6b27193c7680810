/*
 * View holder that shows a DiscoveryItem's collections as one horizontally scrolling row spanning
 * the full width of a staggered grid. The constructor builds the inner RecyclerView once, with
 * spacing decoration, full-span params, a horizontal one-row grid and an adapter whose cards are
 * 1/2.3 of the screen width; onBind then refills that adapter's list in place. Taps are handled by
 * the adapter's cards, while the holder's own click methods do nothing.
 */
package com.priviro.services.home.customer.collection.homescreen;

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

public class HorizontalCollectionsViewHolder extends BaseViewHolder<DiscoveryItem> {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private HorizontalCollectionsAdapter adapter;
    private SpacesItemDecoration itemDecoration;

    public HorizontalCollectionsViewHolder(ViewGroup viewGroup) {
        super(viewGroup, R.layout.collections_frame);

        ButterKnife.bind(this, itemView);

        itemDecoration = new SpacesItemDecoration((int) AppSettings.getPixel(context, 8f));
        recyclerView.addItemDecoration(itemDecoration);

        // Full span stops the parent staggered grid from squeezing this row into a single column.
        StaggeredGridLayoutManager.LayoutParams params = new
                StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        params.setFullSpan(true);
        view.setLayoutParams(params);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        // For a 1080-pixel-wide screen each card is 1080 / 2.3, about 469 pixels, so two whole
        // cards and part of a third are visible.
        adapter = new HorizontalCollectionsAdapter(context, new ArrayList<>(), AppSettings.getWidth(context) / 2.3f);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBind(DiscoveryItem item) {
        adapter.clickHandler = item.clickHandler;
        // The adapter's own list is cleared and refilled because the adapter keeps that reference;
        // a new list assigned elsewhere would not be shown.
        adapter.collectionList.clear();
        adapter.collectionList.addAll(item.collectionList);
        adapter.setValues(item);

        // The decoration receives the new item count before the redraw below.
        itemDecoration.itemCount = adapter.collectionList.size();

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(DiscoveryItem item) {

    }

    @Override
    public void onItemLongClick(DiscoveryItem item) {

    }
}
