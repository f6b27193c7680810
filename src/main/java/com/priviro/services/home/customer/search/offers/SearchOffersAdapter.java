/*
 * Shows a list of deals in a RecyclerView, where each deal's type picks one of three row kinds: an
 * empty-result message, a suggested-results header, or an offer card. getItemViewType maps the
 * type to a view type, and onCreateViewHolder builds the matching holder. onBindViewHolder casts
 * the holder back by that same view type and fills it from the deal at that position. Message and
 * header rows therefore sit in the same list as offers, and setData replaces the whole list.
 */
package com.priviro.services.home.customer.search.offers;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priviro.services.R;
import com.priviro.services.databinding.ItemSearchOffersBinding;
import com.priviro.services.model.Deal;
import com.priviro.services.util.Utility;

import java.util.List;

public class SearchOffersAdapter extends RecyclerView.Adapter<SearchOffersAdapter.ViewHolder> {
    /**
     * Read by position in every adapter callback; its size is the row count.
     */
    private List<Deal> dealsList;
    private Context context;

    public SearchOffersAdapter(List<Deal> dealsList, Context context) {
        this.dealsList = dealsList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        ItemSearchOffersBinding binding;
        // These values must match what getItemViewType returns; any value other than 0 or 1 gets
        // the offer card.
        if(viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_search_result, parent,false);
            holder = new EmptySearchResultViewHolder(itemView);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggested_search_results_header, parent,false);
            holder = new SuggestedHeaderViewHolder(itemView);
        } else {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            binding = ItemSearchOffersBinding.inflate(inflater);
            holder = new SearchResultViewHolder(binding);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Deal deal = dealsList.get(position);
        // A holder's view type is the one it was created with, so each cast below matches the
        // class built in onCreateViewHolder.
        if(holder.getItemViewType() == 0) {
            EmptySearchResultViewHolder viewHolder = (EmptySearchResultViewHolder) holder;
            // Message and header rows only use the deal's title as their text.
            viewHolder.emptyText.setText(deal.title);
        } else if (holder.getItemViewType() == 1) {
            SuggestedHeaderViewHolder viewHolder = (SuggestedHeaderViewHolder) holder;
            viewHolder.suggestedText.setText(deal.title);
        } else {
            SearchResultViewHolder viewHolder = (SearchResultViewHolder) holder;
            viewHolder.bind(deal);
            // Only the first photo is shown; with none, the placeholder is set directly, which
            // also clears a previous deal's image from a recycled row.
            if(!Utility.isEmpty(deal.photoList)) {
                Glide.with(context)
                        .load(deal.photoList.get(0).image)
                        .crossFade()
                        .placeholder(R.drawable.logo_placeholder_card)
                        .into(viewHolder.image);
            } else {
                viewHolder.image.setImageResource(R.drawable.logo_placeholder_card);
            }
            // OR-ing keeps the existing paint flags and adds strike-through, so rebinding a
            // recycled row leaves it set.
            viewHolder.originalPrice.setPaintFlags(viewHolder.originalPrice.getPaintFlags() |
                    Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    @Override
    public int getItemCount() {
        return dealsList.size();
    }

    // 0 = empty result, 1 = suggested header, anything else = a regular offer
    @Override
    public int getItemViewType(int position) {
        // For example, a deal with type 1 gives view type 1, and one with type 5 gives 2.
        return dealsList.get(position).type == 0 ? 0 : dealsList.get(position).type == 1 ? 1 : 2;
    }

    /**
     * Keeps the given list reference and has every row rebound.
     */
    public void setData(List<Deal> dealsList) {
        this.dealsList = dealsList;
        notifyDataSetChanged();
    }

    private class SearchResultViewHolder extends ViewHolder {
        ImageView image;
        TextView originalPrice;
        private final ItemSearchOffersBinding binding;

        SearchResultViewHolder(ItemSearchOffersBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            image = (ImageView) itemView.findViewById(R.id.image);
            originalPrice = (TextView) itemView.findViewById(R.id.original_price);
        }

        /**
         * executePendingBindings applies the new deal immediately, so the row shows its values in
         * this bind pass rather than on a later frame.
         */
        public void bind(Deal deal) {
            binding.setDeal(deal);
            binding.executePendingBindings();
        }
    }

    private class EmptySearchResultViewHolder extends ViewHolder {
        TextView emptyText;

        public EmptySearchResultViewHolder(View itemView) {
            super(itemView);
            emptyText = (TextView) itemView.findViewById(R.id.empty_text);
        }
    }

    private class SuggestedHeaderViewHolder extends ViewHolder {
        TextView suggestedText;

        public SuggestedHeaderViewHolder(View itemView) {
            super(itemView);
            suggestedText = (TextView) itemView.findViewById(R.id.suggested_text);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
