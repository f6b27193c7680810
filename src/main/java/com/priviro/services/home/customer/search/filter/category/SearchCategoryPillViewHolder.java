/*
 * Renders one category row in the picker grid: an optional header above a nested list of wrapping
 * pills served by CategoryPillAdapter. The constructor sets the row to full span and builds one
 * adapter that the holder keeps for its whole life. onBind refills that adapter's list and active
 * category for each item.
 */
package com.priviro.services.home.customer.search.filter.category;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Utility;

import java.util.ArrayList;

public class SearchCategoryPillViewHolder extends BaseViewHolder<DiscoveryItem> {
    @BindView(R.id.text) TextView header;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    CategoryPillAdapter adapter;

    public SearchCategoryPillViewHolder(ViewGroup viewGroup) {
        super(viewGroup, R.layout.item_search_category_pill);
        ButterKnife.bind(this, itemView);

        // Full span makes the row cover both columns of the staggered grid instead of one.
        StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        lp.setFullSpan(true);
        view.setLayoutParams(lp);

        // Pills are laid out in rows that wrap onto the next line, with scrolling enabled.
        ChipsLayoutManager chipsLayoutManager = ChipsLayoutManager.newBuilder(context)
                .setScrollingEnabled(true)
                .setRowStrategy(1)
                .withLastRow(true)
                .build();
        recyclerView.setLayoutManager(chipsLayoutManager);
        // The adapter starts empty. onBind refills this same list rather than creating a new
        // adapter for each bind.
        adapter = new CategoryPillAdapter(context, new ArrayList<DiscoveryItem>());
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onBind(DiscoveryItem discoveryItem) {
        // Rows with empty text, such as the see-all row, hide the header entirely.
        if(!Utility.isEmpty(discoveryItem.text)) {
            header.setVisibility(View.VISIBLE);
            header.setText(discoveryItem.text);
        }
        else {
            header.setVisibility(View.GONE);
        }

        // Refilling the list in place lets a recycled holder show another category's pills.
        adapter.subcategoryList.clear();
        adapter.subcategoryList.addAll(discoveryItem.subcategories);
        // Set before notifying, so the redraw marks the selected pill.
        adapter.setCheckedCategory(discoveryItem.activeCategory);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(DiscoveryItem discoveryItem) {

    }

    @Override
    public void onItemLongClick(DiscoveryItem discoveryItem) {
    }
}
