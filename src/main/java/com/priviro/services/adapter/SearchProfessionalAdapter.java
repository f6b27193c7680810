/*
 * Binds a list of Professional records into search result rows, loading each avatar through the
 * Glide RequestManager supplied by the caller. Each bind reads the model and fills the avatar,
 * house-call icon, name, location, rating and services. It also records the follow state per
 * position in a SparseBooleanArray. Tapping the heart icon posts a FavoriteProfessionalEvent on
 * the default EventBus carrying that state and position. updateBookmarkStatus writes a new follow
 * state back into the model and rebinds that row.
 */
package com.priviro.services.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.RequestManager;
import com.priviro.services.R;
import com.priviro.services.event.FavoriteProfessionalEvent;
import com.priviro.services.model.Professional;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.Utility;
import com.priviro.services.view.FontText;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class SearchProfessionalAdapter extends RecyclerView.Adapter<SearchProfessionalAdapter.ViewHolder> {

    List<Professional> mItems;
    /**
     * Follow flags keyed by adapter position, refreshed from the model on every bind so the click
     * handler posts the state the row currently shows.
     */
    SparseBooleanArray  isFollowed;
    private final RequestManager requestManager;
    /**
     * Position of the last tapped heart icon; written only by the click listener.
     */
    int selectedPosition;

    public class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView proImage;
        ImageView proHouseCall;
        FontText proUsername;
        FontText proLocation;
        FontText proRating;
        ImageView proAddIcon;
        LinearLayout ratingBox;
        FontText proServices;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            proImage = (ImageView) itemView.findViewById(R.id.imgv_search_professional);
            proHouseCall = (ImageView) itemView.findViewById(R.id.imgv_search_professional_housecall);
            proUsername = (FontText) itemView.findViewById(R.id.textv_search_professional_username);
            proLocation = (FontText) itemView.findViewById(R.id.textv_search_professional_location);
            proRating = (FontText) itemView.findViewById(R.id.textv_search_professional_rating_value);
            proAddIcon = (ImageView) itemView.findViewById(R.id.imgv_search_professional_add_icon);
            ratingBox = (LinearLayout) itemView.findViewById(R.id.ll_search_professional_rating);
            proServices = (FontText) itemView.findViewById(R.id.textv_search_professional_services);
        }
    }

    /**
     * Only the list reference is stored, so changes the caller makes to that list appear after a
     * notify call.
     */
    public SearchProfessionalAdapter(List<Professional> resultsProfessionals, RequestManager requestManager) {
        this.mItems = resultsProfessionals;
        this.isFollowed = new SparseBooleanArray();
        this.requestManager = requestManager;
    }

    @Override
    public SearchProfessionalAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_all_professionals, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SearchProfessionalAdapter.ViewHolder holder, final int position) {
        final Professional professional = mItems.get(position);
        Context context =  holder.itemView.getContext();

        // The avatar source is chosen in order: the professional's own image, then the linked
        // account image, else the placeholder resource. Setting the placeholder explicitly also
        // replaces any image left in a recycled holder.
        if (!Utility.isEmpty(professional.getUserImg()))
            requestManager.load(professional.getUserImg())
                    .placeholder(R.drawable.ic_nav_profile_placeholder)
                    .crossFade()
                    .transform(new CircleTransform(context))
                    .into(holder.proImage);
        else if(!Utility.isEmpty(professional.getAccount()) && !Utility.isEmpty(professional.getAccount().getImage()))
            requestManager.load(professional.getAccount().getImage())
                    .placeholder(R.drawable.ic_nav_profile_placeholder)
                    .crossFade()
                    .transform(new CircleTransform(context))
                    .into(holder.proImage);
        else
            holder.proImage.setImageResource(R.drawable.ic_nav_profile_placeholder);

        if (professional.houseCall) {
            holder.proHouseCall.setVisibility(View.VISIBLE);
        } else {
            // hide icon if not available
            holder.proHouseCall.setVisibility(View.GONE);
        }

        holder.proUsername.setText(professional.username);

        isFollowed.put(position, professional.isFollowed());
        if (isFollowed.get(position)) {
            holder.proAddIcon.setImageResource(R.drawable.ic_favorite_red);
        } else {
            holder.proAddIcon.setImageResource(R.drawable.ic_favorite_unfilled);
        }

        holder.proAddIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener uses the position captured at this bind and posts the flag stored
                // for it. The post does not change the icon itself; the icon only changes when
                // updateBookmarkStatus or another bind runs.
                selectedPosition = position;
                EventBus.getDefault().post(new FavoriteProfessionalEvent(isFollowed.get(selectedPosition), selectedPosition));
            }
        });

        // determine neighbourhood string
        if (!Utility.isEmpty(professional.neighbourhood)) {
            // show only first part of the neighbourhood if delimited by ','
            String neighs[] = professional.neighbourhood.split(",");
            // The model field is overwritten, so later binds of the same item see the shortened
            // text: "Centre, North" becomes "Centre". An empty value stored as " - " becomes "-"
            // after trimming on the next bind.
            professional.neighbourhood = neighs[0].trim();
        } else {
            // set empty value
            professional.neighbourhood = " - ";
        }
        // build display - distance
        String locationdesc = professional.neighbourhood + ((professional.distance_display != null) ?  (" - "+ professional.distance_display): "");
        // The distance is appended only when distance_display is non-null, giving for example
        // "Centre - 2 km"; otherwise the neighbourhood alone is shown.
        holder.proLocation.setText(locationdesc);

        // rating
        if (professional.ratingOverallStats > 0) {
            // Scores above zero are shown with one decimal, using the default locale, so the
            // separator can be a comma; a score of 76 becomes 3.8.
            final String formattedRating = String.format(Locale.getDefault(), "%.1f", professional.ratingOverallStats / 20.0); // rating scale is up to 100. We need to scale it to 5.
            holder.proRating.setText(formattedRating);
            holder.ratingBox.setVisibility(View.VISIBLE);
        } else {
            // hide rating if none
            holder.ratingBox.setVisibility(View.GONE);
        }

        // services
        if (!Utility.isEmpty(professional.getMenusDisplay())) {
            holder.proServices.setText(professional.getMenusDisplay());
            holder.proServices.setVisibility(View.VISIBLE);
        } else {
            holder.proServices.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the new follow flag on the model at that position and notifies the change. The next
     * bind then copies it into isFollowed and picks the matching heart icon. position must be
     * within mItems.
     */
    public void updateBookmarkStatus(boolean isFollowed,int position) {
        Professional pro = mItems.get(position);
        pro.setIsFollowed(isFollowed);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // Returns 0 whenever Utility.isEmpty reports the list empty, so mItems.size() is called
        // only otherwise.
        return Utility.isEmpty(mItems) ? 0 : mItems.size();
    }

}
