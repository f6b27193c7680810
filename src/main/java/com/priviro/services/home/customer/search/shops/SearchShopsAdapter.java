/*
 * Shows professionals found by a search in a RecyclerView with three row kinds chosen by
 * searchResultType: 0 is an empty-result message, 1 is a suggested header, and any other value is
 * a data-bound row with a favourite icon and a circular avatar. Tapping the icon does not change
 * any state here. It posts a FavoriteProfessionalEvent on the default EventBus with the row's
 * current followed flag and its position. updateBookmarkStatus writes a new flag into the
 * Professional at a position and rebinds only that row, which redraws the icon. isFollowed caches
 * each bound row's flag by position so the click listener can report it.
 */
package com.priviro.services.home.customer.search.shops;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priviro.services.R;
import com.priviro.services.databinding.ItemSearchShopsBinding;
import com.priviro.services.event.FavoriteProfessionalEvent;
import com.priviro.services.model.Professional;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.Utility;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchShopsAdapter extends RecyclerView.Adapter<SearchShopsAdapter.ViewHolder> {
    private List<Professional> professionalList;
    private Context context;
    /**
     * Followed flag for each position, rewritten on every bind of a result row; the click listener
     * reads this cache, not the Professional.
     */
    private SparseBooleanArray isFollowed;
    /**
     * Position of the last tapped favourite icon, set by the click listener.
     */
    private int selectedPosition;

    public SearchShopsAdapter(List<Professional> professionalList, Context context) {
        this.professionalList = professionalList;
        this.context = context;
        isFollowed = new SparseBooleanArray();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;

        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_search_result, parent, false);
            viewHolder = new SearchShopsAdapter.EmptyResultViewHolder(itemView);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggested_search_results_header, parent, false);
            viewHolder = new SearchShopsAdapter.SuggestedHeaderViewHolder(itemView);
        } else {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            ItemSearchShopsBinding binding = ItemSearchShopsBinding.inflate(layoutInflater);
            viewHolder = new SearchShopsAdapter.SearchResultViewHolder(binding);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Professional professional = professionalList.get(position);
        if (holder.getItemViewType() == 0) {
            EmptyResultViewHolder emptyResultViewHolder = (EmptyResultViewHolder) holder;
            // Empty and header rows show the username field as their text.
            emptyResultViewHolder.emptyText.setText(professional.username);
        } else if (holder.getItemViewType() == 1) {
            SuggestedHeaderViewHolder suggestedHeaderViewHolder = (SuggestedHeaderViewHolder) holder;
            suggestedHeaderViewHolder.suggestedText.setText(professional.username);
        } else {
            SearchShopsAdapter.SearchResultViewHolder searchResultViewHolder = (SearchShopsAdapter.SearchResultViewHolder) holder;
            searchResultViewHolder.bind(professional);

            // The cache is refreshed from the model before the icon is chosen, so the icon and the
            // flag a later tap reports both match the model at bind time.
            isFollowed.put(position, professional.isFollowed());
            if (isFollowed.get(position)) {
                searchResultViewHolder.likeIcon.setImageResource(R.drawable.ic_favorite_red);
            } else {
                searchResultViewHolder.likeIcon.setImageResource(R.drawable.ic_favorite_unfilled);

            }

            // A new listener is attached on every bind and captures this bind's position;
            // notifyItemChanged in updateBookmarkStatus rebinds the row and replaces it.
            searchResultViewHolder.likeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    // Sends the current flag, not a toggled one. For example, tapping a followed
                    // row at position 3 posts (true, 3).
                    EventBus.getDefault().post(new FavoriteProfessionalEvent(isFollowed.get(selectedPosition), selectedPosition));
                }
            });

            // Avatar sources are tried in order: the professional's own userImg, then the account
            // image, then the built-in anonymous drawable. Both remote loads are cropped by
            // CircleTransform. The last branch sets the drawable directly so a recycled row does
            // not keep the previous avatar.
            if (!Utility.isEmpty(professional.userImg)) {
                Glide.with(context)
                        .load(professional.getUserImg())
                        .placeholder(R.drawable.anonymous_artist_circle)
                        .crossFade()
                        .transform(new CircleTransform(context))
                        .into(searchResultViewHolder.image)
                        .getRequest();
            } else if (!Utility.isEmpty(professional.getAccount()) && !Utility.isEmpty(professional.getAccount().getImage())) {
                Glide.with(context)
                        .load(professional.getAccount().getImage())
                        .placeholder(R.drawable.anonymous_artist_circle)
                        .crossFade()
                        .transform(new CircleTransform(context))
                        .into(searchResultViewHolder.image);
            } else {
                searchResultViewHolder.image.setImageResource(R.drawable.anonymous_artist_circle);
            }
        }
    }

    @Override
    public int getItemCount() {
        return professionalList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Same mapping as the view kinds: 0 and 1 stay as they are, and anything else becomes 2.
        return professionalList.get(position).searchResultType == 0 ? 0 : professionalList.get(position).searchResultType == 1 ? 1 : 2;
    }

    public void setData(List<Professional> professionalList) {
        this.professionalList = professionalList;
        notifyDataSetChanged();
    }

    /**
     * Changes the Professional inside the current list and notifies only that index, so
     * onBindViewHolder refreshes the cache and the icon. selected must be a valid index of the
     * current list.
     */
    public void updateBookmarkStatus(boolean isChecked, int selected) {
        Professional professional = professionalList.get(selected);
        professional.setIsFollowed(isChecked);
        notifyItemChanged(selected);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class EmptyResultViewHolder extends SearchShopsAdapter.ViewHolder {
        TextView emptyText;

        EmptyResultViewHolder(View itemView) {
            super(itemView);
            emptyText = (TextView) itemView.findViewById(R.id.empty_text);
        }
    }

    private class SuggestedHeaderViewHolder extends SearchShopsAdapter.ViewHolder {
        TextView suggestedText;

        SuggestedHeaderViewHolder(View itemView) {
            super(itemView);
            suggestedText = (TextView) itemView.findViewById(R.id.suggested_text);
        }
    }

    private class SearchResultViewHolder extends SearchShopsAdapter.ViewHolder {
        private final ItemSearchShopsBinding binding;
        ImageView likeIcon;
        ImageView image;

        SearchResultViewHolder(final ItemSearchShopsBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // Both views are found by id on the binding root.
            likeIcon = (ImageView) itemView.findViewById(R.id.like_icon);
            image = (ImageView) itemView.findViewById(R.id.image);
        }

        public void bind(final Professional usersItem) {
            binding.setProfessional(usersItem);
            binding.executePendingBindings();
        }
    }

}
