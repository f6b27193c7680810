/*
 * Shows DiscoveryPhoto items in a RecyclerView with three row kinds chosen by searchResultType: 0
 * is an empty-result text, 1 is a suggested header, and any other value is a square image. Images
 * load through the RequestManager the caller passes in, using the thumbnail URL when present and
 * otherwise the full image URL. The empty and header holders set their own text margins, in pixels
 * from AppSettings.getPixel with the adapter's context. Stable ids are enabled, and each item's id
 * is its position.
 */
package com.priviro.services.home.customer.search.works;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.model.DiscoveryPhoto;
import com.priviro.services.util.Utility;
import com.priviro.services.view.SquareImageView;

import java.util.List;

public class DiscoveryWorksAdapter extends RecyclerView.Adapter<DiscoveryWorksAdapter.ViewHolder> {
    List<DiscoveryPhoto> mItems;
    /**
     * Supplied by the caller, so image loads follow whatever Glide scope it was created from.
     */
    RequestManager requestManager;
    private Context context;

    public DiscoveryWorksAdapter(List<DiscoveryPhoto> items, RequestManager requestManager, Context context) {
        this.mItems = items;
        this.requestManager = requestManager;
        this.context = context;
        // Set in the constructor because RecyclerView refuses to change this once observers are
        // registered, which happens when the adapter is attached.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        ViewHolder viewHolder;

        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_search_result, parent, false);
            viewHolder = new DiscoveryWorksAdapter.EmptySearchResultViewHolder(itemView);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggested_search_results_header, parent, false);
            viewHolder = new DiscoveryWorksAdapter.SuggestedHeaderViewHolder(itemView);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discovery_works, parent, false);
            viewHolder = new SearchResultViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DiscoveryPhoto item = mItems.get(position);

        if (holder.getItemViewType() == 0) {
            EmptySearchResultViewHolder emptySearchResultViewHolder = (DiscoveryWorksAdapter.EmptySearchResultViewHolder) holder;
            // Unlike the listing adapters, text comes from dedicated emptyText and suggestedText
            // fields rather than a title.
            emptySearchResultViewHolder.emptyText.setText(item.emptyText);
        } else if (holder.getItemViewType() == 1) {
            DiscoveryWorksAdapter.SuggestedHeaderViewHolder suggestedHeaderViewHolder = (DiscoveryWorksAdapter.SuggestedHeaderViewHolder) holder;
            suggestedHeaderViewHolder.suggestedText.setText(item.suggestedText);
        } else {
            SearchResultViewHolder searchResultViewHolder = (SearchResultViewHolder) holder;
            // Uses the thumbnail when present. For example, an empty thumbnail URL falls back to
            // getImageUrl.
            String imageUrl = !Utility.isEmpty(item.getThumborImageThumbUrl()) ? item.getThumborImageThumbUrl() : item.getImageUrl();
            requestManager
                    .load(imageUrl)
                    .crossFade()
                    .placeholder(R.drawable.logo_placeholder_card)
                    .into(searchResultViewHolder.imageView);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the index, so the item at index 4 has id 4 whatever it holds; ids follow
        // positions, not items.
        return position;
    }

    @Override
    public int getItemCount() {
        // Utility.isEmpty guards the list before size() is read.
        return Utility.isEmpty(mItems) ? 0 : mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any searchResultType other than 0 or 1 maps to 2, the image row.
        return mItems.get(position).searchResultType == 0 ? 0 : mItems.get(position).searchResultType == 1 ? 1 : 2;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class SearchResultViewHolder extends DiscoveryWorksAdapter.ViewHolder {
        SquareImageView imageView;

        public SearchResultViewHolder(View itemView) {
            super(itemView);
            imageView = (SquareImageView) itemView.findViewById(R.id.imgv_discovery_works);
        }
    }

    private class EmptySearchResultViewHolder extends DiscoveryWorksAdapter.ViewHolder {
        TextView emptyText;

        public EmptySearchResultViewHolder(View itemView) {
            super(itemView);
            emptyText = (TextView) itemView.findViewById(R.id.empty_text);

            LinearLayout.LayoutParams layoutParamsSearch = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are left 16, top 24, right 32, bottom 24, converted by AppSettings.getPixel.
            // The inner class reads the outer adapter's context.
            layoutParamsSearch.setMargins((int) AppSettings.getPixel(context, 16), (int) AppSettings.getPixel(context, 24), (int) AppSettings.getPixel(context, 32), (int) AppSettings.getPixel(context, 24));
            emptyText.setLayoutParams(layoutParamsSearch);
        }
    }

    private class SuggestedHeaderViewHolder extends DiscoveryWorksAdapter.ViewHolder {
        TextView suggestedText;

        public SuggestedHeaderViewHolder(View itemView) {
            super(itemView);
            suggestedText = (TextView) itemView.findViewById(R.id.suggested_text);

            LinearLayout.LayoutParams layoutParamsSuggested = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are left 16, top 12, right 16, bottom 16, converted the same way as in the
            // empty-result holder.
            layoutParamsSuggested.setMargins((int) AppSettings.getPixel(context, 16), (int) AppSettings.getPixel(context, 12), (int) AppSettings.getPixel(context, 16), (int) AppSettings.getPixel(context, 16));
            suggestedText.setLayoutParams(layoutParamsSuggested);
        }
    }
}
