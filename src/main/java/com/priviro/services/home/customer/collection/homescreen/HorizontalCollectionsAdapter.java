/*
 * Adapter for a horizontal row of collection cards. Each card binds its CollectionModel through
 * data binding, loads the image with Glide and, on tap, first calls the optional clickHandler,
 * then opens either the full collection listing for a card marked showMore or that single
 * collection's screen in WelcomeActivity, and sends a tracking event. categoryId, set through
 * setValues, chooses whether events are labelled Landing or Home and whether the listing is
 * limited to a category. A non-zero width fixes every card's width in pixels.
 */
package com.priviro.services.home.customer.collection.homescreen;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.priviro.services.R;
import com.priviro.services.databinding.ItemCollectionHorizontalBinding;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.CollectionModel;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.HashMap;
import java.util.List;

public class HorizontalCollectionsAdapter extends RecyclerView.Adapter<HorizontalCollectionsAdapter.ViewHolder> {

    /**
     * Public because the owning view holder clears and refills this list in place; the adapter
     * keeps the reference it was given.
     */
    public List<CollectionModel> collectionList;
    private Context context;
    public DiscoveryItem.ClickHandler clickHandler;
    private String categoryId;
    /**
     * Card width in pixels; 0 keeps the width from the inflated layout.
     */
    private float width;

    public HorizontalCollectionsAdapter(Context context, List<CollectionModel> collectionList, float width) {
        this.context = context;
        this.collectionList = collectionList;
        this.width = width;
    }

    @Override
    public HorizontalCollectionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemCollectionHorizontalBinding binding = ItemCollectionHorizontalBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new HorizontalCollectionsAdapter.ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(HorizontalCollectionsAdapter.ViewHolder holder, int position) {
        final CollectionModel collection = collectionList.get(position);
        holder.bind(collection);

        // The placeholder drawable shows until the image has loaded, and Glide cross-fades to the
        // image.
        Glide.with(context).load(collection.image).placeholder(R.drawable.logo_placeholder_card).crossFade().into(holder.imageView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The external handler runs on every tap, before the built-in navigation below.
                if (!Utility.isEmpty(clickHandler))
                    clickHandler.onClick(collection);

                if(collection.showMore)
                    showAllCollections();
                else {
                    showCollection(collection);

                    HashMap<String, String> params = new VaniHashMap<>();
                    // Only the exact string "-1" counts as Home, so a categoryId still null
                    // because setValues was never called is labelled Landing.
                    if (!"-1".equals(categoryId))
                        params.put("view_name", "Landing");
                    else
                        params.put("view_name", "Home");
                    params.put("collection_id", collection.id);
                    params.put("section", "Collection");

                    Utility.sendEventTracking(context, "Screen - Collection Viewed", params);
                }
            }
        });

    }

    private void showCollection(CollectionModel collection) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        // The extra keys are the same ones FragmentCollectionDetails reads from its arguments, and
        // offerCount is put as an int, matching its getInt.
        intent.putExtra("type", 103);
        intent.putExtra("collectionId", collection.id);
        intent.putExtra("title", collection.title);
        intent.putExtra("image", collection.image);
        intent.putExtra("offerCount",collection.offerCount);
        context.startActivity(intent);
    }

    private void showAllCollections() {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtra("HomeScreen", true);
        intent.putExtra("type", 102);

        HashMap<String, String> params = new VaniHashMap<>();
        // The category id is passed to the listing only when it is not "-1", so the Home case
        // carries no "id" extra.
        if (!"-1".equals(categoryId)) {
            intent.putExtra("id", categoryId);
            params.put("view_name", "Landing - Card");
        } else {
            params.put("view_name", "Home - Card");
        }
        params.put("section", "Collections");
        Utility.sendEventTracking(context, "Screen - Collection Listing Viewed", params);
        intent.putExtra("title", context.getString(R.string.collections));
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return collectionList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ItemCollectionHorizontalBinding binding;
        private ImageView imageView;

        public ViewHolder(ItemCollectionHorizontalBinding binding) {
            super(binding.getRoot());

            this.binding = binding;

            // The layout params set at inflation are changed in place, so the width applies before
            // the holder is first laid out; this runs once per holder, not on each bind.
            if(width != 0) {
                RecyclerView.LayoutParams vlp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                vlp.width = (int) width;
            }

            imageView = (ImageView) itemView.findViewById(R.id.image);
        }

        public void bind(CollectionModel collection) {
            binding.setCollection(collection);
            // executePendingBindings applies the new model at once, so a recycled card does not
            // show the previous collection's data until the next frame.
            binding.executePendingBindings();
        }
    }

    /**
     * Must be called before the row is drawn for the click labels and listing scope to use the
     * item's category.
     */
    public void setValues(DiscoveryItem item) {
        categoryId = item.categoryId;
    }
}
