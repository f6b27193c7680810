/*
 * Renders one discovery-list row that holds its own horizontally scrolling row of recently booked
 * entries. The constructor builds the inner RecyclerView once, with spacing, a single-row
 * horizontal grid and an adapter. It also marks the row full-span so it covers every column of a
 * parent staggered grid. Each onBind then refills that same adapter from the bound DiscoveryItem
 * and refreshes it.
 */
package com.priviro.services.home.customer.recentlybooked.homescreen;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.view.SpacesItemDecoration;

import java.util.ArrayList;

public class RecentlyBookedViewHolder extends BaseViewHolder<DiscoveryItem> {

    /**
     * Field initializers run after the BaseViewHolder constructor returns, so this sees the
     * context that constructor set. The converted value of 8 is rounded up to whole pixels.
     */
    private SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration((int) Math.ceil(
        AppSettings.getPixel(context, 8)));
    private RecentlyBookedAdapter adapter;

    public RecentlyBookedViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_discovery_recetly_booked);
        RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(spacesItemDecoration);

        // Full span makes the row stretch across all columns when the parent list uses a
        // StaggeredGridLayoutManager, rather than sitting in a single column.
        StaggeredGridLayoutManager.LayoutParams layoutParams =
            new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        layoutParams.setFullSpan(true);
        view.setLayoutParams(layoutParams);

        // A span count of 1 with horizontal orientation lays every entry out in one row that
        // scrolls sideways.
        GridLayoutManager gridLayout = new GridLayoutManager(context, 1, LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(gridLayout);
        // The size argument is the screen width divided by 2.3, so a 1080-pixel-wide screen gives
        // about 469.6. The list starts empty and is filled in onBind.
        adapter = new RecentlyBookedAdapter(context, new ArrayList<>(), AppSettings.getWidth(context) / 2.3f);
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
        adapter.clickHandler = item.clickHandler;
        // The list is refilled in place because the adapter keeps this same list object, and
        // recycled holders reuse their adapter for other items.
        adapter.list.clear();
        adapter.list.addAll(item.recentlyBooked);
        adapter.setValues(item);
        // The decoration's item count is updated before notifyDataSetChanged, so the re-layout
        // that follows uses the new size.
        spacesItemDecoration.itemCount = adapter.list.size();
        adapter.notifyDataSetChanged();
    }
}
