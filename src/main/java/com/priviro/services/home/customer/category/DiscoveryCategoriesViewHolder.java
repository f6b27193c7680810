/*
 * A home-feed row that shows a three-column grid of category icons. Tapping an icon logs a
 * tracking event and opens a listing screen. Each bind stretches the row across the whole
 * staggered grid, builds a fresh icon adapter from the item's categoryList, and installs a click
 * listener tied to that item. The first two positions open WelcomeActivity with offer filters, and
 * the last two post a sticky filter event and open PriviroReactActivity on the shop listing.
 */
package com.priviro.services.home.customer.category;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.PriviroReactActivity;
import com.priviro.services.event.DiscoveryFilterSearchEvent;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.ItemClickSupport;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.GridItemDecoration;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class DiscoveryCategoriesViewHolder extends BaseViewHolder<DiscoveryItem> {

    private int housecall = 1;
    private int shopFilter = 1;
    private int indieArtist = 1;

    private int isTopArtistFilter = 0;
    private int artistFilter = 1;

    RecyclerView categoryRecyclerView;

    public DiscoveryCategoriesViewHolder(ViewGroup viewGroup) {
        super(viewGroup, R.layout.item_discovery_category);
        categoryRecyclerView = (RecyclerView) itemView.findViewById(R.id.category_recycler_view);
        // The spacing decoration is added once, in the constructor, since adding it on every bind
        // would stack the spacing.
        categoryRecyclerView.addItemDecoration(new GridItemDecoration(3, (int) AppSettings.getPixel(context, 8), true));
    }

    @Override
    public void onBind(DiscoveryItem item) {
        // Full span makes this row fill every column of the parent staggered grid instead of a
        // single cell.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());

        layoutParams.setFullSpan(true);

        view.setLayoutParams(layoutParams);

        categoryRecyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        categoryRecyclerView.setLayoutManager(gridLayoutManager);
        // Each icon's minimum width is a screen-width share. For example, a 1080-pixel screen
        // gives 1080 / 3.5 ≈ 308.57.
        categoryRecyclerView.setAdapter(new CategoryIconAdapter(context, item.categoryList, AppSettings.getWidth(context) / 3.5f));

        // The click support is removed and added again on every bind, so the listener uses the
        // item from this bind rather than one from an earlier bind.
        ItemClickSupport.removeFrom(categoryRecyclerView);
        ItemClickSupport.addTo(categoryRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Positions match the icon order in CategoryIconAdapter. A tap on any other
                // position does nothing.
                switch (position) {
                    case 0:
                        getOffers(item, position);
                        break;
                    case 1:
                        getPriceUnder(item, position);
                        break;
                    case 2:
                        getAllShops(item);
                        break;
                    case 3:
                        getHousecall(item);
                        break;
                }
            }
        });

    }

    /**
     * Opens the housecall shop listing. It differs from getAllShops only in the tracking section
     * name and the extra isHousecall flag.
     */
    private void getHousecall(DiscoveryItem item) {
        HashMap<String, String> map = new VaniHashMap<>();
        map.put("view_name", "Landing");
        map.put("section", "Housecall");
        Utility.sendEventTracking(this.context, "Screen - Professional Listing Viewed", map);

        Intent intent = new Intent(context, PriviroReactActivity.class);
        Bundle bundle = new Bundle();

        // A current latitude or longitude of exactly 0.0 counts as no location. In that case the
        // event carries "booking_count" as its fourth argument instead of null.
        if(AppSettings.currLng != 0.0 && AppSettings.currLat != 0.0)
            EventBus.getDefault().postSticky(new DiscoveryFilterSearchEvent(item, null, null, null, null,
                    1, 1, 1, 0, 1));
        else
            EventBus.getDefault().postSticky(new DiscoveryFilterSearchEvent(item, null, null,
                    "booking_count", null,
                    1, 1, 1, 0, 1));

        bundle.putString("categoryId", item.categoryId);
        bundle.putString("categoryName", item.categoryName);
        bundle.putString("level", "1");
        // The isHousecall flag is the one bundle entry that separates this path from getAllShops.
        bundle.putString("isHousecall", "1");
        intent.putExtra("bundle", bundle);
        intent.putExtra("name", "ShopListing");

        context.startActivity(intent);
    }

    /**
     * Same as getOffers except it also sends max_price, equal to price_under, and sets checkAll to
     * false.
     */
    private void getPriceUnder(DiscoveryItem item, int position) {
        HashMap<String, String> map = new VaniHashMap<>();
        map.put("view_name", "Landing");
        map.put("section", "Under $ Icon");
        Utility.sendEventTracking(this.context, "Screen - Offer Listing Viewed", map);

        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtra("type", 87);
        intent.putExtra("category_id", item.categoryId);
        intent.putExtra("categoryName", item.categoryName);
        intent.putExtra("title", item.categoryName + " " + context.getString(R.string.home_page_subcategory_offers));
        intent.putExtra("price_under", item.priceUnder);
        intent.putExtra("max_price", item.priceUnder);
        // The subcategory label comes from the tapped entry, so position must be a valid index
        // into categoryList.
        intent.putExtra("subcategoryName", item.categoryList.get(position).text);
        intent.putExtra("checkAll", false);

        context.startActivity(intent);
    }

    /**
     * Opens the shop listing for the whole category, with the same location-based event choice as
     * getHousecall.
     */
    private void getAllShops(DiscoveryItem item) {
        HashMap<String, String> map = new VaniHashMap<>();
        map.put("view_name", "Landing");
        map.put("section", "All Shops");
        Utility.sendEventTracking(this.context, "Screen - Professional Listing Viewed", map);

        Intent intent = new Intent(context, PriviroReactActivity.class);
        Bundle bundle = new Bundle();

        if(AppSettings.currLng != 0.0 && AppSettings.currLat != 0.0)
        EventBus.getDefault().postSticky(new DiscoveryFilterSearchEvent(item, null, null, null, null,
                1, 1, 1, 0, 1));
        else
            EventBus.getDefault().postSticky(new DiscoveryFilterSearchEvent(item, null, null,
                    "booking_count", null,
                    1, 1, 1, 0, 1));

        bundle.putString("categoryId", item.categoryId);
        bundle.putString("categoryName", item.categoryName);
        bundle.putString("level", "1");
        intent.putExtra("bundle", bundle);
        intent.putExtra("name", "ShopListing");

        context.startActivity(intent);
    }

    /**
     * Opens the offers list for the category with checkAll set to true and no max_price extra.
     */
    private void getOffers(DiscoveryItem item, int position) {
        HashMap<String, String> map = new VaniHashMap<>();
        map.put("view_name", "Landing");
        map.put("section", "Offers Icon");
        Utility.sendEventTracking(this.context, "Screen - Offer Listing Viewed", map);


        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtra("type", 87);
        intent.putExtra("category_id", item.categoryId);
        intent.putExtra("categoryName", item.categoryName);
        intent.putExtra("title", item.categoryName + " " + context.getString(R.string.home_page_subcategory_offers));
        intent.putExtra("price_under", item.priceUnder);
        intent.putExtra("subcategoryName", item.categoryList.get(position).text);
        intent.putExtra("checkAll", true);

        context.startActivity(intent);
    }

    @Override
    public void onItemClick(DiscoveryItem item) {

    }

    @Override
    public void onItemLongClick(DiscoveryItem item) {

    }
}
