/*
 * Binds professional cards for a discovery list, where a PremiumListing is unwrapped to its
 * professional before binding. Each card is drawn in one of three ways: a sponsored ad card whose
 * taps open chat, an empty placeholder card with no tap action, or a normal card with photo,
 * avatar, rating, location, services and a top-artist badge, optionally covered by a "see more"
 * overlay. Tapping a normal card calls the optional clickHandler and then opens either the full
 * shop listing or the professional's detail screen. setValues supplies the category context that
 * both navigation paths use for tracking and filtering, and the width given to the constructor
 * fixes each card's width and square artwork size.
 */
package com.priviro.services.home.customer.shops.homescreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.PriviroReactActivity;
import com.priviro.services.event.DiscoveryFilterSearchEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.Photo;
import com.priviro.services.model.PremiumListing;
import com.priviro.services.model.Professional;
import com.priviro.services.model.User;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.Font;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.FontText;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class DiscoveryFeatureArtistsAdapter extends RecyclerView.Adapter<DiscoveryFeatureArtistsAdapter.ViewHolder> {

    Context context;

    public List<Professional> list;

    public DiscoveryItem.ClickHandler<Professional> clickHandler;
    /**
     * Pixel width for each card and for its square artwork; it is cast to int in the view holder,
     * so fractions are dropped.
     */
    float width;


    public DiscoveryFeatureArtistsAdapter(Context context, List<Professional> items, float width) {
        this.context = context;
        this.list = items;
        this.width = width;
    }

    private DiscoveryItem category;
    private String categoryId;
    private String categoryName;
    private boolean hasLocation;

    /**
     * Copies the category context used by showProfessional and showAllProfessionals; until this
     * runs categoryId is null, and a null id is not equal to "-1", so tracking reports "Landing".
     */
    public void setValues(DiscoveryItem discoveryItem) {
        this.category = discoveryItem.category;
        this.categoryId = discoveryItem.categoryId;
        this.categoryName = discoveryItem.categoryName;
        this.hasLocation = discoveryItem.hasLocation;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discovery_feature_artist_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Premium listings wrap a professional; binding always works on the inner Professional.
        final Professional p = list.get(position) instanceof PremiumListing ? ((PremiumListing) list.get(position)).professional : list.get(position);

        // Holders are recycled, so every view is first reset to the normal-card state; without
        // this a row that last showed an ad or a placeholder would keep hidden fields or a khaki
        // background.
        holder.adText.setVisibility(View.GONE);
        holder.itemView.setBackgroundResource(R.drawable.rounded_frame);
        holder.artistWorkDisplay.setVisibility(View.VISIBLE);
        holder.artistLocation.setVisibility(View.VISIBLE);
        holder.artistServices.setVisibility(View.VISIBLE);
        holder.adButton.setVisibility(View.GONE);
        holder.placeHolder1.setVisibility(View.GONE);
        holder.placeHolder2.setVisibility(View.GONE);
        holder.placeHolder3.setVisibility(View.GONE);
        holder.placeHolder4.setVisibility(View.GONE);
        holder.overlay.setVisibility(View.GONE);
        holder.artistUsername.setVisibility(View.VISIBLE);
        holder.artistLocation.setVisibility(View.VISIBLE);
        holder.artistServices.setVisibility(View.VISIBLE);

        Timber.d("IDDQD: p.type: " + p.type);

        // Sponsored ad card: hides the professional details, shows the ad label and a
        // call-to-action button, and a fixed rating computed from 100.0 formatted to one decimal.
        if (p.type == User.TYPE_PREMIUM_AD) {
            holder.adText.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundResource(R.drawable.rounded_frame_khaki);
            holder.artistWorkDisplay.setVisibility(View.INVISIBLE);
            holder.artistLocation.setVisibility(View.GONE);
            holder.artistServices.setVisibility(View.GONE);
            holder.artistUsername.setVisibility(View.GONE);
            holder.profile_img.setImageResource(R.drawable.anonymous_artist_circle);
            holder.overlay.setVisibility(View.GONE);
            holder.topArtist.setVisibility(View.GONE);
            holder.rating.setText(String.format(Locale.getDefault(), "%.1f", Utility.calculateRating(100.0)));

            holder.adButton.setVisibility(View.VISIBLE);
            // The button label is upper-cased in the default locale.
            holder.adButton.setText(context.getString(R.string.sponsor_ad_cta).toUpperCase());
            holder.adButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> params = new VaniHashMap<>();
                    if (!Utility.isEmpty(p.currentCategory)) {
                        params.put("category_id", p.currentCategory.id);
                    }
                    context.startActivity(new Intent(context, ZopimChatActivity.class));
                }
            });

            // A tap anywhere on the ad card opens the same chat screen as the button.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> params = new VaniHashMap<>();
                    if (!Utility.isEmpty(p.currentCategory)) {
                        params.put("category_id", p.currentCategory.id);
                    }
                    context.startActivity(new Intent(context, ZopimChatActivity.class));
                }
            });

            // Returns early so the normal binding below does not overwrite the ad layout or its
            // click listener.
            return;
        } else if (p.type == User.TYPE_EMPTY) {
            holder.placeHolder1.setVisibility(View.VISIBLE);
            holder.placeHolder2.setVisibility(View.VISIBLE);
            holder.placeHolder3.setVisibility(View.VISIBLE);
            holder.placeHolder4.setVisibility(View.VISIBLE);
            holder.overlay.setVisibility(View.GONE);
            holder.artistWorkDisplay.setImageResource(R.color.grey_100);
            holder.itemView.setOnClickListener(null);
            holder.profile_img.setImageResource(R.drawable.anonymous_artist_circle);
            holder.topArtist.setVisibility(View.GONE);
            holder.ratingBox.setVisibility(View.INVISIBLE);
            holder.artistUsername.setVisibility(View.GONE);
            holder.artistLocation.setVisibility(View.GONE);
            holder.artistServices.setVisibility(View.GONE);
            return;
        } else if (p.showMore) {
            holder.overlay.setVisibility(View.VISIBLE);
            holder.seeMoreText.setText(p.showMoreText);
        }

        // Uses the first photo, preferring its thumbor thumbnail URL over the full image; with no
        // photos the artwork is a plain grey colour.
        if (!Utility.isEmpty(p.getPhotos())) {
            Photo photo = (Photo) p.getPhotos().get(0);
            String img = photo.image;
            if (!Utility.isEmpty(photo.thumborImageThumb)) {
                img = photo.thumborImageThumb;
            }
            Glide.with(context).load(img).crossFade().into(holder.artistWorkDisplay);
        } else {
            holder.artistWorkDisplay.setImageResource(R.color.grey_100);
        }

        // The clickHandler runs first on every tap; navigation follows only when the professional
        // has a non-empty id.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utility.isEmpty(clickHandler)) {
                    clickHandler.onClick(p);
                }
                if (!Utility.isEmpty(p.getId())) {
                    if (p.showMore) {
                        showAllProfessionals();
                    } else {
                        showProfessional(p);
                    }
                }
            }
        });

        // load image, if no image, use place holder
        if (!Utility.isEmpty(p.getUserImg())) {
            // Avatar lookup order is the user image, then the account image, then the anonymous
            // circle; the same drawable covers loading and load failure, and CircleTransform crops
            // the result to a circle.
            Glide.with(context).load(p.getUserImg()).crossFade().placeholder(R.drawable.anonymous_artist_circle).error(R.drawable.anonymous_artist_circle).transform(new CircleTransform(context)).into(holder.profile_img);
        } else if (!Utility.isEmpty(p.getAccount()) && !Utility.isEmpty(p.getAccount().getImage())) {
            Glide.with(context).load(p.getAccount().getImage()).crossFade().placeholder(R.drawable.anonymous_artist_circle).error(R.drawable.anonymous_artist_circle).transform(new CircleTransform(context)).into(holder.profile_img);
        } else {
            holder.profile_img.setImageResource(R.drawable.anonymous_artist_circle);
        }


        // Ratings below 20 hide the box: 15 / 20 = 0.75 < 1.0 hides it, while 90 / 20 = 4.5 shows
        // calculateRating(90) to one decimal.
        if ((double) p.ratingOverallStats / 20.0 < 1.0) {
            holder.ratingBox.setVisibility(View.INVISIBLE);
        } else {
            holder.ratingBox.setVisibility(View.VISIBLE);
            holder.rating.setText(String.format(Locale.getDefault(), "%.1f", Utility.calculateRating(p.ratingOverallStats)));
        }

        holder.artistUsername.setTypeface(Font.getInstance(context).getRobotoRegular(), Typeface.NORMAL);
        holder.artistUsername.setText(p.username);

        // keep only the first comma-separated part of the address
        if (!Utility.isEmpty(p.neighbourhood)) {
            // This changes the model object itself: "North Park, District 5" becomes "North Park",
            // and a later bind of the same item leaves it unchanged; an empty value is stored as
            // "Housecall".
            p.neighbourhood = p.neighbourhood.split(",")[0].trim();
        } else {
            p.neighbourhood = "Housecall";
        }

        // With a distance this reads e.g. "North Park - 2 km"; with none, only the neighbourhood.
        String location = p.neighbourhood + (p.distance_display != null ? " - " + p.distance_display : "");
        holder.artistLocation.setTypeface(Font.getInstance(context).getRobotoRegular(), Typeface.NORMAL);
        holder.artistLocation.setText(location);
        holder.artistServices.setText(p.getMenusDisplay());

        // Badge and crown are cleared on every bind so a recycled row does not keep another
        // professional's badge.
        holder.topArtist.setVisibility(View.GONE);
        holder.crownIcon.setImageDrawable(null);

        // With a current category, the badge shows only if topCategory contains that category id,
        // and the crown only then for award winners; without a current category the badge shows
        // and the crown never does. A locationType of "1" labels the badge as top shop.
        if (!Utility.isEmpty(p.isTopArtist)) {

            if (!Utility.isEmpty(p.currentCategory)) {
                for (String check : p.topCategory) {
                    if (check.equals(p.currentCategory.id)) {
                        holder.topArtist.setVisibility(View.VISIBLE);

                        if ("1".equals(p.locationType)) {
                             holder.topArtistText.setText(context.getString(R.string.top_shop));
                        } else {
                            holder.topArtistText.setText(context.getString(R.string.top_artist));
                        }
                        if (p.priviroAwardWinner) {
                            holder.crownIcon.setImageResource(R.drawable.crown);
                        }
                    }
                }
            } else {
                holder.topArtist.setVisibility(View.VISIBLE);

                if ("1".equals(p.locationType)) {
                    holder.topArtistText.setText(context.getString(R.string.top_shop));
                } else {
                    holder.topArtistText.setText(context.getString(R.string.top_artist));
                }
            }
        }
    }

    /**
     * Sends "Screen - Professional Viewed" tracking, with "Home" when categoryId is "-1" and
     * "Landing" otherwise, and a section chosen by hasLocation, then opens WelcomeActivity with
     * the id and the professional serialised to JSON through the shared ObjectMapper.
     */
    private void showProfessional(Professional p) {
        HashMap<String, String> params = new VaniHashMap<>();
        params.put("professional_id", p.id);
        if (!"-1".equals(categoryId)) {
            params.put("view_name", "Landing");
        } else {
            params.put("view_name", "Home");
        }
        params.put("section", hasLocation ? "Nearby Shops" : "Popular Shops");
        Utility.sendEventTracking(context, "Screen - Professional Viewed", params);
        try {
            Intent i = new Intent(context, WelcomeActivity.class);
            i.putExtra("type", 57);
            i.putExtra("proId", p.getId());

            String json = Utility.getObjectMapper().writeValueAsString(p);
            i.putExtra("json", json);
            context.startActivity(i);

        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the React shop listing for the current category at level "1".
     */
    private void showAllProfessionals() {
        Intent intent = new Intent(context, PriviroReactActivity.class);
        HashMap<String, String> params = new VaniHashMap<>();
        // A location counts as known only when both latitude and longitude are non-zero; otherwise
        // the search event passes "booking_count" as its fourth argument and tracking reports
        // "Popular".
        if (!(AppSettings.currLng == 0.0) && !(AppSettings.currLat == 0.0)) {
            // Posted sticky before the activity starts, so the listing screen can read the filter
            // once it registers, even though the post comes first.
            EventBus.getDefault().postSticky(new DiscoveryFilterSearchEvent(category, null, null, null, null, 1, 1, 1, 0, 1));
            params.put("section", "Nearby");
        } else {
            EventBus.getDefault().postSticky(new DiscoveryFilterSearchEvent(category, null, null, "booking_count", null, 1, 1, 1, 0, 1));
            params.put("section", "Popular");
        }
        Bundle props = new Bundle();
        props.putString("categoryId", categoryId);
        props.putString("categoryName", categoryName);
        props.putString("level", "1");

        intent.putExtra("bundle", props);
        intent.putExtra("name", "ShopListing");
        context.startActivity(intent);

        DiscoveryItem categoryItem = new DiscoveryItem();
        // "-1" marks the home screen here as in showProfessional, which decides the tracked
        // view_name.
        if (!"-1".equals(categoryId)) {
            categoryItem.id = categoryId;
            categoryItem.text = categoryName;
            params.put("view_name", "Landing");
        } else {
            params.put("view_name", "Home");
        }
        Utility.sendEventTracking(context, "Screen - Professional Listing Viewed", params);
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds each card's views and fixes their sizes once at creation from the adapter's width.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        View view;
        ImageView profile_img;
        ImageView artistWorkDisplay;
        FontText rating;
        FontText artistUsername;
        FontText artistLocation;
        FontText artistServices;
        LinearLayout ratingBox;
        RelativeLayout featuredArtistLayout;
        View adText;
        Button adButton;
        View topArtist;

        TextView topArtistText;
        ImageView crownIcon;
        View placeHolder1;
        View placeHolder2;
        View placeHolder3;
        View placeHolder4;
        View overlay;
        TextView seeMoreText;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;

            // The inflated root carries RecyclerView.LayoutParams because it was inflated with the
            // RecyclerView as parent; its width is changed in place.
            RecyclerView.LayoutParams vlp = (RecyclerView.LayoutParams) view.getLayoutParams();
            vlp.width = (int) width;
            profile_img = (ImageView) view.findViewById(R.id.profile_img);
            artistWorkDisplay = (ImageView) view.findViewById(R.id.artist_work_display);
            // The artwork is made square: a width of 320.7 gives 320 by 320 pixels.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) artistWorkDisplay.getLayoutParams();
            lp.width = (int) width;
            lp.height = (int) width;
            artistWorkDisplay.setLayoutParams(lp);

            rating = (FontText) view.findViewById(R.id.textv_disovery_professional_rating_value);
            artistUsername = (FontText) view.findViewById(R.id.textv_discovery_professional_username);
            artistLocation = (FontText) view.findViewById(R.id.textv_discovery_professional_location);
            artistServices = (FontText) view.findViewById(R.id.textv_discovery_professional_services);
            ratingBox = (LinearLayout) itemView.findViewById(R.id.ll_discovery_professional_rating);
            featuredArtistLayout = (RelativeLayout) itemView.findViewById(R.id.rl_featured_artists);
            adText = itemView.findViewById(R.id.adText);
            adButton = (Button) itemView.findViewById(R.id.adButton);
            topArtist = itemView.findViewById(R.id.top_artist_box);

            topArtistText = (TextView) itemView.findViewById(R.id.top_artist_text);
            crownIcon = (ImageView) itemView.findViewById(R.id.crown_icon);
            placeHolder1 = itemView.findViewById(R.id.placeholder_1);
            placeHolder2 = itemView.findViewById(R.id.placeholder_2);
            placeHolder3 = itemView.findViewById(R.id.placeholder_3);
            placeHolder4 = itemView.findViewById(R.id.placeholder_4);
            overlay = itemView.findViewById(R.id.overlay);
            seeMoreText = (TextView) itemView.findViewById(R.id.see_more_text);
        }
    }
}
