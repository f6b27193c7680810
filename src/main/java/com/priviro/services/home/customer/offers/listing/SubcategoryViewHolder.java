/*
 * A full-width row in a staggered grid that holds a horizontal, single-row list of subcategory
 * buttons. The constructor builds one SubcategoryAdapter over empty placeholders. Each onBind
 * swaps in the bound item's subcategories, category and colour, sets the spacing decoration's item
 * count and may scroll to a stored position.
 */
package com.priviro.services.home.customer.offers.listing;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.CategoryBanner;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.view.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SubcategoryViewHolder extends BaseViewHolder<DiscoveryItem> {


    /**
     * Field initializers run after the superclass constructor returns, so itemView and context are
     * already set when the inner list is looked up and the spacing is computed from
     * AppSettings.getPixel(context, 8).
     */
    RecyclerView categoryRecyclerView = (RecyclerView) itemView.findViewById(R.id.category_recycler_view);
    SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration((int) AppSettings.getPixel(context, 8));

    List<DiscoveryItem> subcategories;
    CategoryBanner color;
    DiscoveryItem categoryModel;
    SubcategoryAdapter adapter;

    public SubcategoryViewHolder(ViewGroup viewGroup) {
        super(viewGroup, R.layout.subcategory_horizontal_layout);

        categoryRecyclerView.addItemDecoration(spacesItemDecoration);

        subcategories = new ArrayList<>();
        color = new CategoryBanner();
        categoryModel = new DiscoveryItem();

        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        layoutParams.setFullSpan(true);
        view.setLayoutParams(layoutParams);

        categoryRecyclerView.setHasFixedSize(true);

        adapter = new SubcategoryAdapter(context, subcategories, categoryModel, color);

        // A span count of 1 with horizontal orientation lays the buttons out in a single scrolling
        // row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false);

        categoryRecyclerView.setLayoutManager(gridLayoutManager);
        categoryRecyclerView.setAdapter(adapter);

    }

    @Override
    public void onBind(DiscoveryItem element) {

        // The decoration's count is capped at 12: 20 subcategories give 12, and 5 give 5.
        if (element.subcategories.size() > 12) {
            spacesItemDecoration.itemCount = 12;
        } else {
            spacesItemDecoration.itemCount = element.subcategories.size();
        }

        // Zero means no scroll. Any other value n scrolls to n + 1, so a stored 3 scrolls to
        // position 4.
        if (element.scrollToPosition != 0) {
            categoryRecyclerView.scrollToPosition(element.scrollToPosition + 1);
        }
        // Holders are recycled, so the adapter's data is replaced on every bind rather than kept
        // from construction.
        adapter.setData(element.subcategories, element.categoryModel, element.color);
    }

    @Override
    public void onItemClick(DiscoveryItem element) {

    }

    @Override
    public void onItemLongClick(DiscoveryItem element) {

    }

}
