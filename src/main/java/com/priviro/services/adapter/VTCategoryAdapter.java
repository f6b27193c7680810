/*
 * Shows DiscoveryItem categories in a RecyclerView and narrows them by a case-insensitive
 * substring match on their text. android.widget.Filter runs performFiltering on a worker thread
 * and publishResults on the main thread, so both lock on the adapter. The first filter snapshots
 * the full list into allCategories, each run filters a copy of that snapshot, and publishing
 * rewrites the owner's list in place. filtersRunning counts filters performed but not yet
 * published, so the snapshot is dropped only when a blank query is published with no other filter
 * pending.
 */
package com.priviro.services.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priviro.services.R;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * The list of all categories, filterable by name.
 * <p>
 * The adapter shows the list it is given and filters it in place, so the owner can keep reading
 * the category at a tapped position from its own list. The full list is kept aside while a
 * filter is applied and put back when the filter is cleared.
 */
public class VTCategoryAdapter extends RecyclerView.Adapter<VTCategoryAdapter.ViewHolder> implements Filterable {

    private final List<DiscoveryItem> categories;
    /**
     * Null while no filter is active; otherwise the full list as it was before the first filter
     * changed categories.
     */
    private List<DiscoveryItem> allCategories;
    /**
     * Raised in performFiltering and lowered in publishResults, each under the adapter's lock.
     */
    private int filtersRunning;
    private CategoryFilter filter;

    public VTCategoryAdapter(List<DiscoveryItem> categories) {
        this.categories = categories;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vt_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DiscoveryItem category = categories.get(position);
        holder.name.setText(category.text);

        // Reset on every bind because holders are recycled; the category colour, if any, is laid
        // over it.
        holder.icon.setBackgroundResource(R.color.grey_100);
        if (!Utility.isEmpty(category.colorBg)) {
            // Color.parseColor throws IllegalArgumentException for strings it cannot read, in
            // which case the grey background stays.
            try {
                holder.icon.setBackgroundColor(Color.parseColor(category.colorBg));
            } catch (IllegalArgumentException e) {
                Timber.d("Unknown category colour: " + category.colorBg);
            }
        }
        if (!Utility.isEmpty(category.subcategoryImage)) {
            Glide.with(holder.itemView.getContext())
                    .load(category.subcategoryImage)
                    .crossFade()
                    .into(holder.icon);
        } else {
            // Cleared so a recycled holder does not keep the previous category's picture.
            holder.icon.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Filter getFilter() {
        // Created once and reused for every query.
        if (filter == null) {
            filter = new CategoryFilter();
        }
        return filter;
    }

    private class CategoryFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<DiscoveryItem> source;
            synchronized (VTCategoryAdapter.this) {
                filtersRunning++;
                if (allCategories == null) {
                    // Taken before any publish has changed the owner's list, so it holds every
                    // category.
                    allCategories = new ArrayList<>(categories);
                }
                source = new ArrayList<>(allCategories);
            }

            List<DiscoveryItem> filtered = new ArrayList<>();
            // Example: "  Hair " becomes "hair" and keeps "Hair Salon"; a null or blank query
            // keeps everything.
            String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
            for (DiscoveryItem category : source) {
                // Categories with null text pass only when the query is empty.
                if (query.isEmpty()
                        || (category.text != null && category.text.toLowerCase(Locale.getDefault()).contains(query))) {
                    filtered.add(category);
                }
            }

            FilterResults results = new FilterResults();
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            synchronized (VTCategoryAdapter.this) {
                filtersRunning--;
                // Clear and addAll keep the same list object, so the owner's reference stays valid
                // and positions match what is shown.
                categories.clear();
                if (results.values != null) {
                    categories.addAll((List<DiscoveryItem>) results.values);
                }
                // Example: after "ha" and then "" are both performed, publishing "ha" leaves the
                // count at 1 and keeps the snapshot; publishing "" brings it to 0 and drops it, so
                // the next filter snapshots afresh.
                if ((constraint == null || constraint.toString().trim().isEmpty()) && filtersRunning <= 0) {
                    // the filter is cleared: the owner's list is whole again
                    allCategories = null;
                }
            }
            // Called outside the lock, on the main thread where publishResults runs.
            notifyDataSetChanged();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.imgv_vt_category);
            name = (TextView) itemView.findViewById(R.id.textv_vt_category_name);
        }
    }
}
