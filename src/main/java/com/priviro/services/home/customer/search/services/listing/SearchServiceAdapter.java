/*
 * Feeds a RecyclerView from a list of SearchItemServices and turns each item's type into one of
 * three row kinds: type 0 shows an empty-result message, type 1 shows a suggested-results header,
 * and any other value shows a data-bound service row with an optional image. getItemViewType picks
 * the kind. onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the holder
 * back to that kind and fills it from the item at the same position. setData swaps in a whole new
 * list and redraws every row. All three holders extend the base ViewHolder, which gives each row a
 * full-width, wrap-content size.
 */
package com.priviro.services.home.customer.search.services.listing;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priviro.services.R;
import com.priviro.services.databinding.ItemSearchListServicesBinding;
import com.priviro.services.model.SearchItemServices;
import com.priviro.services.util.Utility;

import java.util.List;

public class SearchServiceAdapter extends RecyclerView.Adapter<SearchServiceAdapter.ViewHolder> {
    /**
     * Kept by reference as passed in; every position RecyclerView hands over is used directly as
     * an index into it.
     */
    private List<SearchItemServices> servicesList;
    /**
     * Used only to start Glide image loads in onBindViewHolder.
     */
    private Context context;

    public SearchServiceAdapter(List<SearchItemServices> servicesList, Context context) {
        this.servicesList = servicesList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;

        // viewType is the value getItemViewType returned: 0, 1 or 2.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_search_result, parent, false);
            viewHolder = new EmptySearchResultViewHolder(itemView);

        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggested_search_results_header, parent, false);
            viewHolder = new SuggestedHeaderViewHolder(itemView);

        } else {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // Inflated without a parent, so the root has no RecyclerView layout params until the
            // base ViewHolder constructor sets them.
            ItemSearchListServicesBinding binding = ItemSearchListServicesBinding.inflate(layoutInflater);
            viewHolder = new SearchResultViewHolder(binding);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Read before branching because all three kinds use it; empty and header rows show the
        // item's title as their text.
        SearchItemServices itemServices = servicesList.get(position);
        if (holder.getItemViewType() == 0) {
            EmptySearchResultViewHolder emptySearchResultViewHolder = (EmptySearchResultViewHolder) holder;
            emptySearchResultViewHolder.emptyText.setText(itemServices.getTitle());
        } else if (holder.getItemViewType() == 1) {
            SuggestedHeaderViewHolder suggestedHeaderViewHolder = (SuggestedHeaderViewHolder) holder;
            suggestedHeaderViewHolder.suggestedText.setText(itemServices.getTitle());
        } else {
            SearchServiceAdapter.SearchResultViewHolder searchResultViewHolder = (SearchServiceAdapter.SearchResultViewHolder) holder;
            searchResultViewHolder.bind(itemServices);
            // Visibility is set on both paths because holders are recycled: a row that hid its
            // image for an item with no URL must be shown again when it is reused for an item that
            // has one.
            if (!Utility.isEmpty(itemServices.getImage())) {
                searchResultViewHolder.image.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(itemServices.getImage())
                        .placeholder(R.drawable.logo_placeholder_card)
                        .crossFade()
                        .into(searchResultViewHolder.image);
            } else {
                searchResultViewHolder.image.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return servicesList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Collapses every type other than 0 and 1 into 2. For example, type 5 becomes 2 and is
        // drawn as a normal result row.
        return servicesList.get(position).type == 0 ? 0 : servicesList.get(position).type == 1 ? 1 : 2;
    }

    /**
     * Replaces the list reference and rebinds all rows, with no per-item change notifications.
     */
    public void setData(List<SearchItemServices> servicesList) {
        this.servicesList = servicesList;
        notifyDataSetChanged();
    }

    private class SearchResultViewHolder extends SearchServiceAdapter.ViewHolder {
        private final ItemSearchListServicesBinding binding;
        ImageView image;

        SearchResultViewHolder(final ItemSearchListServicesBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // Found by id on the root instead of through the binding.
            image = (ImageView) itemView.findViewById(R.id.image);
        }

        public void bind(final SearchItemServices usersItem) {
            binding.setServices(usersItem);
            // Applies the bound values immediately, so a recycled row does not show the previous
            // item's data until the next frame.
            binding.executePendingBindings();
        }
    }

    private class SuggestedHeaderViewHolder extends SearchServiceAdapter.ViewHolder {
        TextView suggestedText;

        public SuggestedHeaderViewHolder(View itemView) {
            super(itemView);
            suggestedText = (TextView) itemView.findViewById(R.id.suggested_text);
        }
    }

    private class EmptySearchResultViewHolder extends SearchServiceAdapter.ViewHolder {
        TextView emptyText;

        public EmptySearchResultViewHolder(View itemView) {
            super(itemView);
            emptyText = (TextView) itemView.findViewById(R.id.empty_text);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
            // Overrides any params from inflation so every row fills the width and wraps its
            // height, including the binding row inflated without a parent.
            ViewGroup.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(layoutParams);
        }
    }

}
