/*
 * Binds DiscoveryItem subcategories into tiles through data binding and loads each tile's picture
 * with Glide over a light grey placeholder. A tap first hands the item to the optional public
 * clickHandler. For items with an id, it then posts the sticky events that describe the new
 * listing, clears the last listing's subcategory filters, logs a tracking event and starts
 * WelcomeActivity. The list is a public field used without a null check, so it must be non-null
 * whenever the recycler asks for its size.
 */
package com.priviro.services.home.customer.category;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.databinding.ItemCategoryDealsBinding;
import com.priviro.services.event.DiscoveryFilterSearchEvent;
import com.priviro.services.event.SelectedCategoryEvent;
import com.priviro.services.event.SubcategoryFilterEvent;
import com.priviro.services.event.SubcategorySelectionUpdate;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The subcategories of a category's landing page, shown as a two-row grid of image tiles.
 * Until the subcategories are loaded the list holds empty items, shown as grey tiles.
 * A tap on a subcategory opens the listing of its shops.
 */
public class SubcategoryGridAdapter extends RecyclerView.Adapter<SubcategoryGridAdapter.ViewHolder> {

    private final Context context;
    public List<DiscoveryItem> list;
    public DiscoveryItem.ClickHandler clickHandler;

    public SubcategoryGridAdapter(Context context, List<DiscoveryItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemCategoryDealsBinding binding = ItemCategoryDealsBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DiscoveryItem subcategory = list.get(position);
        // bind executes the pending bindings at once, so the tile's text is in place before the
        // recycler measures and draws it rather than a frame later.
        holder.bind(subcategory);

        if (!Utility.isEmpty(subcategory.subcategoryImage)) {
            Glide.with(context)
                    .load(subcategory.subcategoryImage)
                    .crossFade()
                    .placeholder(R.color.grey_100)
                    .into(holder.binding.placeholder);
        } else {
            // With no image, the grey colour is set directly, matching the placeholder Glide shows
            // while a picture loads.
            holder.binding.placeholder.setImageResource(R.color.grey_100);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler runs for every tile, grey ones included, before the id check below.
                if (!Utility.isEmpty(clickHandler)) {
                    clickHandler.onClick(subcategory);
                }
                // the grey tiles shown while loading have nothing to open
                if (!Utility.isEmpty(subcategory.id)) {
                    showSubcategory(subcategory);
                }
            }
        });
    }

    private void showSubcategory(DiscoveryItem subcategory) {
        // Both events are sticky so the listing screen, which starts only afterwards, still
        // receives them when it registers.
        EventBus.getDefault().postSticky(new SelectedCategoryEvent(subcategory));
        // A location counts as known only when both coordinates are non-zero. With one, no sort
        // order is passed. Without one, the listing is sorted by booking_count. For example,
        // currLat 0.0 with any currLng takes the else branch.
        if (AppSettings.currLng != 0.0 && AppSettings.currLat != 0.0) {
            // The trailing numbers sit where DiscoveryFilterActivity.apply passes housecall, shop,
            // indie and topArtist, so all three kinds of shop are on and top artists off, the same
            // as that screen's reset defaults.
            EventBus.getDefault().postSticky(new DiscoveryFilterSearchEvent(subcategory, null, null, null, null, 1, 1, 1, 0, 1));
        } else {
            EventBus.getDefault().postSticky(new DiscoveryFilterSearchEvent(subcategory, null, null, "booking_count", null, 1, 1, 1, 0, 1));
        }
        // a new listing starts without the subcategory filters of the last one
        EventBus.getDefault().removeStickyEvent(SubcategoryFilterEvent.class);
        EventBus.getDefault().removeStickyEvent(SubcategorySelectionUpdate.class);

        // Properties sent with the tracking event, with category_id carrying the subcategory's id.
        HashMap<String, String> params = new VaniHashMap<>();
        params.put("view_name", "Landing");
        params.put("section", "Sub category");
        params.put("category_id", subcategory.id);
        Utility.sendEventTracking(context, "Screen - Professional Listing Viewed", params);

        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtra("title", subcategory.text);
        intent.putExtra("showFilter", true);
        // 83 opens the shop listing of a category
        intent.putExtra("type", 83);
        intent.putExtra("level", "2");
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ItemCategoryDealsBinding binding;

        public ViewHolder(ItemCategoryDealsBinding binding) {
            // The binding's root view becomes itemView, and the binding is kept so bind and the
            // image loading can reach its views.
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(DiscoveryItem subcategory) {
            binding.setCategory(subcategory);
            binding.executePendingBindings();
        }
    }
}
