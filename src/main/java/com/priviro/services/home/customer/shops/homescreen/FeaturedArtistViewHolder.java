/*
 * Hosts the featured-artists section of a discovery list as a single horizontal scrolling row that
 * spans the full width of the outer grid. The constructor builds one inner
 * DiscoveryFeatureArtistsAdapter with cards about 2.3 per screen width, for example a 1080 px
 * screen gives (int) 469.56 = 469 px. onBind then refills that adapter's list in place from each
 * DiscoveryItem.
 */
package com.priviro.services.home.customer.shops.homescreen;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.Professional;
import com.priviro.services.view.SpacesItemDecoration;

import java.util.ArrayList;

public class FeaturedArtistViewHolder extends BaseViewHolder<DiscoveryItem> {

    /**
     * Field initializers run after the superclass constructor, so itemView and context are already
     * set when these two lines run.
     */
    SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration((int) Math.ceil(AppSettings.getPixel(context, 8)));

    RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);

    DiscoveryFeatureArtistsAdapter adapter;

    public FeaturedArtistViewHolder(ViewGroup viewGroup) {
        super(viewGroup, R.layout.item_discovery_feature_artists);

        recyclerView.addItemDecoration(spacesItemDecoration);

        // Full span makes this row take every column when the outer list uses a
        // StaggeredGridLayoutManager.
        StaggeredGridLayoutManager.LayoutParams params =
                new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        params.setFullSpan(true);
        view.setLayoutParams(params);

        // One span in horizontal orientation gives a single scrolling row.
        GridLayoutManager gridLayout = new GridLayoutManager(context, 1, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(gridLayout);

        adapter = new DiscoveryFeatureArtistsAdapter(context, new ArrayList<Professional>(), AppSettings.getWidth(context) / 2.3f);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBind(DiscoveryItem item) {
        adapter.clickHandler = item.clickHandler;
        // The adapter keeps its own list reference, so the contents are replaced rather than the
        // list. The decoration's item count is updated before the refresh so spacing matches the
        // new size.
        adapter.list.clear();
        adapter.list.addAll(item.featureArtists);
        adapter.setValues(item);
        spacesItemDecoration.itemCount = adapter.list.size();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(DiscoveryItem data) {

    }

    @Override
    public void onItemLongClick(DiscoveryItem data) {
    }
}
