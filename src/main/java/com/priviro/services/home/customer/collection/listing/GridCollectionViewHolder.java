/*
 * Draws one collection from a DiscoveryItem as a grid cell with its title, offer count and image,
 * and reacts to clicks on it. On a click it first runs the item's optional click handler, then
 * sends a tracking event and opens WelcomeActivity with the collection's details as extras. The
 * scrim is hidden when the holder is built and shown only after a collection is bound, while the
 * overlay is always hidden.
 */
package com.priviro.services.home.customer.collection.listing;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.CollectionModel;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.HashMap;

/**
 * Viewholder class for displaying the collection item
 */

public class GridCollectionViewHolder extends BaseViewHolder<DiscoveryItem> {

    @BindView(R.id.image) ImageView image;
    @BindView(R.id.scrim) View scrim;
    @BindView(R.id.collection_name) TextView collectionName;
    @BindView(R.id.offer_count) TextView offerCount;
    @BindView(R.id.overlay) View overlay;

    public GridCollectionViewHolder(ViewGroup viewGroup) {
        super(viewGroup, R.layout.item_collection_horizontal);
        ButterKnife.bind(this, itemView);
        // Hidden until onBind receives a collection.
        scrim.setVisibility(View.GONE);
    }

    @Override
    public void onBind(DiscoveryItem discoveryItem) {
        CollectionModel collection = discoveryItem.collection;
        overlay.setVisibility(View.GONE);
        // When the collection is empty, the text and image views are left as they are.
        if (!Utility.isEmpty(collection)) {
            scrim.setVisibility(View.VISIBLE);
            collectionName.setText(collection.title);
            // Fills the format string with the offer count as text.
            offerCount.setText(String.format(context.getString(R.string.collection_offer_count), String.valueOf(collection.offerCount)));
            // Glide shows the placeholder while loading and cross-fades to the loaded image.
            Glide.with(context).load(collection.image)
                    .placeholder(R.drawable.logo_placeholder_card)
                    .crossFade()
                    .into(image);
        }
    }

    @Override
    public void onItemClick(DiscoveryItem discoveryItem) {
        CollectionModel collection = discoveryItem.collection;
        // The optional handler runs first and does not stop the tracking and navigation that
        // follow.
        if (!Utility.isEmpty(discoveryItem.clickHandler))
            discoveryItem.clickHandler.onClick(discoveryItem);

        // track the collection view event
        HashMap<String, String> params = new VaniHashMap<>();
        params.put("view_name", "Collection List");
        params.put("collection_id", collection.id);
        params.put("section", "Collection");
        Utility.sendEventTracking(context, "Screen - Collection Viewed", params);

        Intent intent = new Intent(context, WelcomeActivity.class);
        // The extras pass the collection's id, image, title and offer count, together with the
        // type value 103.
        intent.putExtra("type", 103);
        intent.putExtra("collectionId", collection.id);
        intent.putExtra("image", collection.image);
        intent.putExtra("title", collection.title);
        intent.putExtra("offerCount", collection.offerCount);
        context.startActivity(intent);
    }

    /**
     * Long clicks have no action.
     */
    @Override
    public void onItemLongClick(DiscoveryItem discoveryItem) {

    }
}
