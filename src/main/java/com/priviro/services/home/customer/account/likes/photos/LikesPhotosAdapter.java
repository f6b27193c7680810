/*
 * Feeds a staggered grid of liked photos mixed with full-width section headers, choosing the
 * layout per row from each item's own type value. Rows of type 0 show the image through the shared
 * Glide RequestManager plus a heart toggle; rows of type 1 show a header text. The adapter never
 * changes like state itself: photo taps and heart taps are posted to the default EventBus with the
 * row position, and whoever handles them is expected to update the list, calling
 * removeBookmarkItem to drop a row.
 */
package com.priviro.services.home.customer.account.likes.photos;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.priviro.services.R;
import com.priviro.services.event.FavoriteDiscoveryWorksEvent;
import com.priviro.services.event.LikesPhotoClickedEvent;
import com.priviro.services.model.DiscoveryPhoto;
import com.priviro.services.util.Utility;
import com.priviro.services.view.FontText;
import com.priviro.services.view.SquareImageView;
import com.priviro.services.view.PriviroDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LikesPhotosAdapter extends RecyclerView.Adapter<LikesPhotosAdapter.ViewHolder> {

    /**
     * Backing list, shared with the caller that passed it in, so removals here also change the
     * caller's list.
     */
    List<DiscoveryPhoto> mItems;
    private final RequestManager requestManager;
    /**
     * Kept from the last onCreateViewHolder call only to supply a Context for the unlike
     * confirmation dialog.
     */
    private ViewGroup parent;

    /**
     * One holder class serves both row kinds; only the views that belong to its layout are filled
     * in, so photo and heart stay null on header rows and header stays null on photo rows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        SquareImageView photo;
        ImageView heart;
        FontText header;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

        }

    }

    public LikesPhotosAdapter(List<DiscoveryPhoto> mItems, RequestManager requestManager) {
        this.mItems = mItems;
        this.requestManager = requestManager;
    }

    @Override
    public LikesPhotosAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        ViewHolder viewHolder = null;
        View itemView = null;

        // The viewType comes from getItemViewType, so it is the item's own getType value.
        switch (viewType) {
            case 0:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_liked_discovery_photo, parent, false);
                viewHolder = new ViewHolder(itemView);
                viewHolder.heart = (ImageView) itemView.findViewById(R.id.imgv_liked_discovery_photo_heart);
                viewHolder.photo = (SquareImageView) itemView.findViewById(R.id.imgv_liked_discovery_photo_item);
                break;

            case 1:
                //inflate header layout
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_liked_discovery_photo_header, parent, false);
                viewHolder = new ViewHolder(itemView);
                viewHolder.header = (FontText) itemView.findViewById(R.id.textv_discovery_photo_header);
                break;
        }
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // Both branches need this item: photo rows for the image URL and like state, header rows
        // for the name shown as title.
        final DiscoveryPhoto photo = mItems.get(position);

        switch (getItemViewType(position)) {
            case 0:

                requestManager.load(photo.getImageUrl())
                        .crossFade()
                        .centerCrop()
                        .into(viewHolder.photo);

                // The listener captures the position at bind time, so it stays correct only while
                // later rows are rebound after every removal.
                viewHolder.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new LikesPhotoClickedEvent(position));
                    }
                });

                // The icon reflects isLiked only as of this bind; it changes once the row is
                // rebound after the list is updated.
                if (photo.isLiked()) {
                    viewHolder.heart.setImageResource(R.drawable.ic_favorite_red);
                } else {
                    viewHolder.heart.setImageResource(R.drawable.ic_favorite_unfilled);
                }
                viewHolder.heart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isLiked is read when the heart is tapped, not when the row was bound, so
                        // a photo liked since the last bind still gets the confirmation.
                        if (photo.isLiked()) {
                            // ask for confirmation before unliking
                            PriviroDialog.create(parent.getContext())
                                    .setTitle(parent.getContext().getString(R.string.unlike_work))
                                    .setMessage(parent.getContext().getString(R.string.confirm_message_works))
                                    .setPositiveButton(null, new PriviroDialog.OnClick() {
                                        @Override
                                        public void onClick(PriviroDialog dialog, View view) {
                                            dialog.dismiss();
                                            // Unliking goes through the same event as liking; the
                                            // handler receives only the position and must decide
                                            // which way to toggle.
                                            EventBus.getDefault().post(new FavoriteDiscoveryWorksEvent(position));
                                        }
                                    })
                                    .setNegativeButton(null, new PriviroDialog.OnClick() {
                                        @Override
                                        public void onClick(PriviroDialog dialog, View view) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else {
                            EventBus.getDefault().post(new FavoriteDiscoveryWorksEvent(position));
                        }
                    }
                });
                break;
            case 1:
                //Handle section header
                StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(viewHolder.itemView.getLayoutParams());
                params.setFullSpan(true);
                viewHolder.itemView.setLayoutParams(params);
                viewHolder.header.setText(photo.getName());
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Counts as zero whenever Utility.isEmpty reports the list as empty.
        return !Utility.isEmpty(mItems) ? mItems.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getType();
    }

    /**
     * Removes a row and keeps the captured positions of the rows below it valid.
     */
    public void removeBookmarkItem(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);
        // Rebinds every row from the removed position on so their click listeners pick up the
        // shifted positions; for example, removing index 1 from five items leaves four, and rows 1
        // to 3 are rebound with their new indexes.
        notifyItemRangeChanged(position, mItems.size());
    }
}
