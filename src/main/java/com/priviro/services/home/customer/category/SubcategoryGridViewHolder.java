/*
 * A home-feed row that shows an item's categoryList as a horizontal grid two rows high. The
 * constructor does the setup once per holder: full-span layout, spacing, layout manager and an
 * adapter that starts empty. Each bind then swaps the contents in place.
 */
package com.priviro.services.home.customer.category;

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
import com.priviro.services.view.GridItemDecoration;

import java.util.ArrayList;

public class SubcategoryGridViewHolder extends BaseViewHolder<DiscoveryItem> {

    SubcategoryGridAdapter adapter;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private GridItemDecoration gridItemDecoration;

    public SubcategoryGridViewHolder(ViewGroup viewGroup) {
        super(viewGroup, R.layout.category_offers_layout);

        // Binding fills the annotated recyclerView field, so it has to run before anything below
        // touches recyclerView.
        ButterKnife.bind(this, itemView);

        gridItemDecoration = new GridItemDecoration(2, (int) AppSettings.getPixel(context, 8), true);
        recyclerView.addItemDecoration(gridItemDecoration);

        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());

        layoutParams.setFullSpan(true);

        view.setLayoutParams(layoutParams);


        // With horizontal orientation, a span count of 2 means two rows, and the grid scrolls
        // sideways.
        GridLayoutManager manager = new GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);

        // Nested scrolling is turned off so this inner list does not take part in the outer feed's
        // vertical scrolling.
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new SubcategoryGridAdapter(context, new ArrayList<DiscoveryItem>());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBind(DiscoveryItem item) {

        // The decoration's span count is reset on every bind to the number of entries. For
        // example, 6 subcategories set it to 6.
        gridItemDecoration.setSpanCount(item.categoryList.size());

        // The click handler is set before the refresh, so the redrawn rows use this item's
        // handler.
        adapter.clickHandler = item.clickHandler;
        // The adapter's list is refilled in place rather than replaced, so it must be mutable.
        // notifyDataSetChanged then redraws every row.
        adapter.list.clear();
        adapter.list.addAll(item.categoryList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(DiscoveryItem item) {

    }

    @Override
    public void onItemLongClick(DiscoveryItem item) {

    }
}
