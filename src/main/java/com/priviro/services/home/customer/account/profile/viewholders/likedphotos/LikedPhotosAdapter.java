/*
 * Shows a list of photos as square thumbnails whose side is the width passed in. Each bound row
 * loads its picture with Glide, and a tap posts a PhotoClickedEvent on the default EventBus
 * carrying the row's position at tap time. The caller's list object is kept rather than copied.
 */
package com.priviro.services.home.customer.account.profile.viewholders.likedphotos;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.priviro.services.R;
import com.priviro.services.event.PhotoClickedEvent;
import com.priviro.services.model.DiscoveryPhoto;
import com.priviro.services.util.Utility;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer's liked photos in a horizontal strip on the account screen: square thumbnails of the
 * given width; a tap posts a {@link PhotoClickedEvent} with the photo's position.
 */
public class LikedPhotosAdapter extends RecyclerView.Adapter<LikedPhotosAdapter.ViewHolder> {

    private final Context context;
    private final List<DiscoveryPhoto> photos;
    private final int width;

    public LikedPhotosAdapter(Context context, List<DiscoveryPhoto> photos, float width) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount returns 0 and onBindViewHolder is
        // never called.
        this.photos = photos != null ? photos : new ArrayList<DiscoveryPhoto>();
        // The cast drops the fraction, so a width of 120.7 gives 120-pixel tiles.
        this.width = (int) width;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_liked_discovery_photo, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Width and height get the same value, so every tile is square whatever size the layout
        // file declares.
        params.width = width;
        params.height = width;
        view.setLayoutParams(params);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        DiscoveryPhoto photo = photos.get(position);

        if (!Utility.isEmpty(photo.getImageUrl())) {
            Glide.with(context)
                    .load(photo.getImageUrl())
                    .crossFade()
                    .centerCrop()
                    .into(holder.photo);
        } else {
            // Clearing the drawable keeps a recycled holder from still showing the previous photo
            // when this photo has no URL.
            holder.photo.setImageDrawable(null);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time instead of being captured at bind time, because
                // items may have moved since. NO_POSITION means the holder no longer maps to an
                // item, so nothing is posted.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    EventBus.getDefault().post(new PhotoClickedEvent(adapterPosition));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;

        ViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.imgv_liked_discovery_photo_item);
            // The heart overlay in the item layout is hidden once per holder, so binding never has
            // to touch it.
            itemView.findViewById(R.id.imgv_liked_discovery_photo_heart).setVisibility(View.GONE);
        }
    }
}
