/*
 * Renders one DiscoveryItem holding a review as a full-width card in a staggered grid list. onBind
 * reads the item's flags to choose between a compact deal-review layout and a full layout. The
 * full layout shows the professional's avatar, name and location, up to four review photos over a
 * blurred copy of the first, a service title and a share button. A photo tap posts a
 * ReviewGalleryEvent with that photo's index on the default EventBus, and the share button goes
 * through shareReview. A tap on the card opens WelcomeActivity for the professional, then runs the
 * item's own click handler.
 */
package com.priviro.services.home.customer.recentlybooked.listing;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.ReviewGalleryEvent;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.Professional;
import com.priviro.services.model.Review;
import com.priviro.services.util.BlurTransform;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.Font;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.FontText;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class ReviewViewHolder extends BaseViewHolder<DiscoveryItem> {

    @BindView(R.id.artist_work_one)
    ImageView artistWorkOne;
    @BindView(R.id.artist_work_two)
    ImageView artistWorkTwo;
    @BindView(R.id.artist_work_three)
    ImageView artistWorkThree;
    @BindView(R.id.artist_work_four)
    ImageView artistWorkFour;
    /**
     * Receives the first review photo with BlurTransform applied; the first thumbnail shows the
     * same photo unblurred.
     */
    @BindView(R.id.blurry_image)
    ImageView blurryImage;
    @BindView(R.id.rl_review_box)
    View reviewBox;
    @BindView(R.id.share_review_image_bottom)
    ImageView shareReviewReviewListing;
    @BindView(R.id.professional_rating)
    RatingBar ratingBar;
    @BindView(R.id.chevron)
    View chevron;
    @BindView(R.id.artist_image)
    ImageView profileImg;
    @BindView(R.id.artist_username)
    TextView professionalUsername;
    @BindView(R.id.review_date)
    TextView reviewDate;
    @BindView(R.id.review_text)
    FontText reviewText;
    @BindView(R.id.service_name)
    TextView serviceTitle;
    @BindView(R.id.location)
    TextView location;
    @BindView(R.id.rl_artist_details)
    RelativeLayout artistDetails;
    @BindView(R.id.works_show_box)
    View imgBox;
    /**
     * Its layout params are replaced with FrameLayout params on each bind that has photos; that is
     * how its side margins are set.
     */
    @BindView(R.id.photo_container)
    LinearLayout reviewPhotoContainer;


    /**
     * The base class is handed the review item layout to build the item view from.
     */
    public ReviewViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_discovery_latest_review_item);
        // Until this bind runs every @BindView field is null, so it has to come before any use of
        // them.
        ButterKnife.bind(ReviewViewHolder.this, itemView);
        // Wrapping the existing layout params keeps their width and height while marking the item
        // full-span, so it fills every column of a StaggeredGridLayoutManager instead of one.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        layoutParams.setFullSpan(true);
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onBind(DiscoveryItem data) {


        final Review lastReview = data.review;
        Professional getPro;

        // Deal reviews show only rating, date and text: the artist row, photos, title and share
        // button are hidden. A 4-unit top padding from AppSettings.getPixel keeps the text off the
        // top edge.
        if(data.dealReview){
            artistDetails.setVisibility(View.GONE);
            imgBox.setVisibility(View.GONE);
            serviceTitle.setVisibility(View.GONE);
            reviewText.setPadding(0, (int)AppSettings.getPixel(context ,4), 0, 0);
            shareReviewReviewListing.setVisibility(View.GONE);
        }
        else {
            artistDetails.setVisibility(View.VISIBLE);
            serviceTitle.setVisibility(View.VISIBLE);
            shareReviewReviewListing.setVisibility(View.VISIBLE);
            // The item's own professional takes priority and the review's professional is the
            // fallback. If both are empty, the avatar, name and location are not set.
            getPro = data.professional;
            if(Utility.isEmpty(getPro)){
                getPro = data.review.professional;
            }
            if (!Utility.isEmpty(getPro)) {

                // With no image URL the anonymous avatar is set directly, because Glide is never
                // asked to load and so never shows its placeholder.
                if (!Utility.isEmpty(getPro.getImageUrl(getPro)))
                    Glide.with(context)
                            .load(getPro.getImageUrl(getPro))
                            .placeholder(R.drawable.anonymous_artist_circle)
                            .crossFade()
                            .transform(new CircleTransform(context))
                            .into(profileImg);
                else
                    profileImg.setImageResource(R.drawable.anonymous_artist_circle);

                professionalUsername.setTypeface(Font.getInstance(context).getRobotoRegular(), Typeface.NORMAL);
                professionalUsername.setText(getPro.username);
            }
            // This block runs only for a non-empty photo list; the first URL feeds both the
            // blurred background and the first thumbnail.
            if (!Utility.isEmpty(lastReview.photos)) {
                int size = lastReview.photos.size();
                String url;
                imgBox.setVisibility(View.VISIBLE);
                url = lastReview.photos.get(0).image;
                loadImage(url, blurryImage, true);

                // Each thumbnail posts the bound review with a fixed index from 0 to 3, so a
                // ReviewGalleryEvent subscriber gets both the review and the tapped photo's
                // position.
                artistWorkOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new ReviewGalleryEvent(lastReview,0));
                    }
                });
                artistWorkTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new ReviewGalleryEvent(lastReview,1));
                    }
                });
                artistWorkThree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new ReviewGalleryEvent(lastReview, 2));
                    }
                });
                artistWorkFour.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new ReviewGalleryEvent(lastReview, 3));
                    }
                });
                // Fewer than four photos keep an 18-unit margin on each side, and a fourth photo
                // resets the margins to zero so four thumbnails get the full width. E.g. two
                // photos: thumbnails one and two are visible, with margins of 18 left and right.
                int marginInDip = (int) AppSettings.getPixel(context, 18);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(marginInDip, 0, marginInDip, 0);

                // All four thumbnails are hidden first so a recycled holder never shows a photo
                // from an earlier review; photos beyond the fourth are never shown.
                artistWorkOne.setVisibility(View.GONE);
                artistWorkTwo.setVisibility(View.GONE);
                artistWorkThree.setVisibility(View.GONE);
                artistWorkFour.setVisibility(View.GONE);

                if (size > 0) {
                    url = lastReview.photos.get(0).image;
                    loadImage(url, artistWorkOne, false);
                    artistWorkOne.setVisibility(View.VISIBLE);
                }
                if (size > 1) {
                    url = lastReview.photos.get(1).image;
                    loadImage(url, artistWorkTwo, false);
                    artistWorkTwo.setVisibility(View.VISIBLE);
                }
                if (size > 2) {
                    url = lastReview.photos.get(2).image;
                    loadImage(url, artistWorkThree, false);
                    artistWorkThree.setVisibility(View.VISIBLE);
                }
                if (size > 3) {
                    layoutParams.setMargins(0, 0, 0, 0);
                    url = lastReview.photos.get(3).image;
                    loadImage(url, artistWorkFour, false);
                    artistWorkFour.setVisibility(View.VISIBLE);
                }

                reviewPhotoContainer.setLayoutParams(layoutParams);

            } else imgBox.setVisibility(View.GONE);

            serviceTitle.setTypeface(Font.getInstance(context).getRobotoRegular(), Typeface.NORMAL);
            // The title and price strings are joined with no separator, so any spacing has to come
            // from the Review helpers.
            serviceTitle.setText(lastReview.getReviewTitle(lastReview) + lastReview.getServicePrice(lastReview));

            // Location is changed only when a professional was found, and it is hidden when that
            // professional has none.
            if(!Utility.isEmpty(getPro)) {
                if (Utility.isEmpty(getPro.getLocation(getPro, context))) {
                    location.setVisibility(View.GONE);
                } else {
                    location.setVisibility(View.VISIBLE);
                    location.setText(getPro.getLocation(getPro, context));
                }
            }

        }
        // Map the 0-100 score to 0-5 stars, rounded down to half stars
        ratingBar.setRating((float)(Math.floor(lastReview.ratingOverall / 20.0f * 2.0f) / 2.0));

        // Scores under 10 floor to zero (9 / 20 * 2 = 0.9, floor 0), which hides the bar instead
        // of showing empty stars. A score of 87 gives 8.7, floor 8, so 4.0 stars.
        if (ratingBar.getRating() == 0.0f) {
            ratingBar.setVisibility(View.GONE);
        } else {
            ratingBar.setVisibility(View.VISIBLE);
        }
        if(data.showDate){
            reviewDate.setText(lastReview.getFormattedDate(lastReview));
        }
        reviewText.setTypeface(Font.getInstance(context).getRobotoItalic(), Typeface.NORMAL);
        reviewText.setText(lastReview.getReviewContent(lastReview));

        // Background and vertical padding are applied only when the item asks for them; a padding
        // of zero or less is skipped.
        if(data.hasBackground){
            reviewBox.setBackgroundResource(R.drawable.border_background);
        }
        if(data.padding > 0){
            reviewBox.setPadding(0, data.padding, 0, data.padding);
        }
        // The listener captures lastReview, so each bind replaces it with one that shares the
        // currently bound review.
        shareReviewReviewListing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareReview(lastReview);
            }
        });
    }

    /**
     * Sends a tracking event keyed by the booking id first, then opens the system share chooser
     * with a plain-text message ending in the review's URL.
     */
    private void shareReview(Review review){
        HashMap<String, String> PROPS = new VaniHashMap<>();
        PROPS.put("booking_id", review.bookingId);

        Utility.sendEventTracking(context, "Screen - Review Shared", PROPS);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out this review on Priviro! " + review.reviewUrl);
        context.startActivity(Intent.createChooser(sendIntent, "Share Review!"));
    }

    /**
     * disableClick stops everything, clickHandler included. With no professional on the item or
     * its review, the method also returns before clickHandler. Otherwise WelcomeActivity opens
     * with type 57 and the professional's id, and clickHandler runs afterwards. Any exception
     * while building or starting the intent, such as one from a null review, is printed and
     * swallowed, and clickHandler still runs.
     */
    @Override
    public void onItemClick(DiscoveryItem data) {
        if(data.disableClick) return;
        try {
            Professional getPro = data.professional;
            if(Utility.isEmpty(getPro)){
                getPro = data.review.professional;
            }
            if (Utility.isEmpty(getPro)) {
                return;
            }
            Intent intent = new Intent(context, WelcomeActivity.class);
            intent.putExtra("type", 57);
            intent.putExtra("proId", getPro.id);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(!Utility.isEmpty(data.clickHandler))
            data.clickHandler.onClick(data);
    }

    @Override
    public void onItemLongClick(DiscoveryItem data) {

    }

    /**
     * Both paths cross-fade the image in; isBlured only adds BlurTransform, which onBind uses for
     * the background copy of the first photo.
     */
    private void loadImage(String url, ImageView img, boolean isBlured) {
        if (!isBlured) {
            Glide.with(context).load(url)
                    .crossFade()
                    .into(img);
        } else {
            Glide.with(context).load(url)
                    .crossFade()
                    .transform(new BlurTransform(context))
                    .into(img);
        }
    }
}
