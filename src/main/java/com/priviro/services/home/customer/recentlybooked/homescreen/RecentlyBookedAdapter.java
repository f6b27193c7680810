/*
 * Shows review cards in a RecyclerView, and each holder is sized to the width passed in. Binding
 * fills the title, avatar, name, location, first photo or a taller text box, rating and the
 * see-more overlay. It sets every view in both branches because holders are reused. A tap on a
 * card with a professional opens either the review listing (showMore) or the single review. Before
 * either, the category stored by setValues is posted as a sticky ReviewsFiltersEvent and a
 * tracking event is sent.
 */
package com.priviro.services.home.customer.recentlybooked.homescreen;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.ReviewsFiltersEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.Professional;
import com.priviro.services.model.Review;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RecentlyBookedAdapter extends RecyclerView.Adapter<RecentlyBookedAdapter.ViewHolder> {
    public List<Review> list;
    private Context context;
    private float width;
    public DiscoveryItem.ClickHandler clickHandler;
    private String categoryName, categoryId;

    /**
     * The width is applied to every item view in the ViewHolder constructor.
     */
    public RecentlyBookedAdapter(Context context, ArrayList<Review> reviewList, float width) {
        this.context = context;
        list = reviewList;
        this.width = width;

    }

    @Override
    public RecentlyBookedAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recently_booked_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecentlyBookedAdapter.ViewHolder holder, int position) {

        final Review review = list.get(position);
        holder.serviceTitle.setText(review.getReviewTitle(review));

        final Professional getPro = review.professional;

        // The listener captures this position's review, so a recycled holder gets a new listener
        // on each bind. Taps do nothing when the review has no professional.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Utility.isEmpty(getPro)) {
                        if (review.showMore) {
                            showAllReviews();
                        } else {
                            showReview(review);
                        }
                }
            }
        });

        if (!Utility.isEmpty(getPro)) {
            if(!Utility.isEmpty(getPro.getImageUrl(getPro))) {
                Glide.with(context)
                        .load(getPro.getImageUrl(getPro))
                        .placeholder(R.drawable.anonymous_artist_circle)
                        .crossFade()
                        .transform(new BitmapTransformation[]{new CircleTransform(context)})
                        .into(holder.artistImage);
            } else {
                holder.artistImage.setImageResource(R.drawable.anonymous_artist_circle);
            }
            holder.artistUsername.setText(getPro.username);
        } else {
            // Clearing the Glide request stops a load started for the holder's earlier review from
            // landing in this avatar.
            Glide.clear(holder.artistImage);
            holder.artistImage.setImageResource(R.drawable.anonymous_artist_circle);
            holder.artistUsername.setText("");
        }

        // When there are photos, the text box wraps its content, the text is cut to two lines and
        // the first photo is shown. The top label appears only when the professional supplies one.
        if(!Utility.isEmpty(review.photos)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            holder.infoText.setLayoutParams(params);
            holder.reviewText.setMaxLines(2);
            holder.reviewText.setEllipsize(TextUtils.TruncateAt.END);
            holder.imageContainer.setVisibility(View.VISIBLE);

            Glide.with(context)
                    .load(review.photos.get(0).image)
                    .crossFade()
                    .placeholder(R.drawable.logo_placeholder_card)
                    .into(holder.reviewImage);

            if (!Utility.isEmpty(getPro)) {
                if (!Utility.isEmpty(getPro.getTopLabelText(getPro, context))) {
                    holder.topArtistBox.setVisibility(View.VISIBLE);
                    holder.topArtistText.setText(getPro.getTopLabelText(getPro, context));
                } else {
                    holder.topArtistBox.setVisibility(View.GONE);
                }
            } else {
                holder.topArtistBox.setVisibility(View.GONE);
            }

        } else {
            // Without photos, the text box gets a fixed height of 217 converted by
            // AppSettings.getPixel, the text may run to eight lines, and the image area and top
            // label are hidden.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) AppSettings.getPixel(context, 217));
            holder.infoText.setLayoutParams(params);
            holder.reviewText.setMaxLines(8);
            holder.reviewText.setEllipsize(TextUtils.TruncateAt.END);
            holder.imageContainer.setVisibility(View.GONE);
            holder.topArtistBox.setVisibility(View.GONE);
        }

        if (!Utility.isEmpty(getPro)) {
            if (Utility.isEmpty(getPro.getLocation(getPro, context))) {
                holder.artistLocation.setVisibility(View.GONE);
            } else {
                holder.artistLocation.setVisibility(View.VISIBLE);
                holder.artistLocation.setText(getPro.getLocation(getPro, context));
            }
        } else {
            holder.artistLocation.setVisibility(View.GONE);
        }
        holder.reviewText.setText(review.getReviewContent(review));

            // Divides the score by 20 and rounds down to a half step. For example, 87 gives 4.35,
            // doubled 8.7, floored 8, halved 4.0, while 90 gives 4.5.
            holder.ratingBar.setRating((float) (Math.floor((review.ratingOverall / 20f) * 2) / 2));


        // Scores below 10 round to 0; for example, 9 gives 0.45, doubled 0.9, floored 0. The bar
        // is then hidden rather than shown empty.
        if (holder.ratingBar.getRating() == 0) {
            holder.ratingBar.setVisibility(View.GONE);
        } else {
            holder.ratingBar.setVisibility(View.VISIBLE);
        }

        // Reviews flagged showMore get the overlay, and a tap on them opens the listing instead of
        // the single review.
        if (review.showMore) {
            holder.overlay.setVisibility(View.VISIBLE);
        } else {
            holder.overlay.setVisibility(View.GONE);
        }
    }

    private void showReview(Review review) {
        HashMap<String, String> params = new VaniHashMap<>();
        params.put("review_id", review.id);
        params.put("section", "Recently Booked");

        // A category id of "-1" posts an empty filter and tags the view as Home. Any other value
        // is posted as is and tagged Landing, including null when setValues was never called.
        if("-1".equals(categoryId)) {
            EventBus.getDefault().postSticky(new ReviewsFiltersEvent(null, null));
            params.put("view_name", "Home");
        } else {
            EventBus.getDefault().postSticky(new ReviewsFiltersEvent(categoryId, categoryName));
            params.put("view_name", "Landing");
        }

        Utility.sendEventTracking(context, "Screen - Review Viewed", params);

        Intent i = new Intent(context, WelcomeActivity.class);
        i.putExtra("type", 105);
        i.putExtra("review_id", review.id);
        // This method is reached only after the click listener's Utility.isEmpty check on the
        // professional passed, and this access relies on that check.
        i.putExtra("title", review.professional.username);
        context.startActivity(i);
    }

    private void showAllReviews() {
        Intent intent = new Intent(context, WelcomeActivity.class);
        // Unlike showReview, this passes the HomeScreen flag and a resource title instead of a
        // review id.
        intent.putExtra("HomeScreen", true);
        intent.putExtra("type", 76);
        intent.putExtra("title", context.getString(R.string.frame_title_reviews));
        HashMap<String, String> params = new VaniHashMap<>();
        params.put("section", "Recently Booked");
        if("-1".equals(categoryId)) {
            EventBus.getDefault().postSticky(new ReviewsFiltersEvent(null, null));
            params.put("view_name", "Home");
        } else {
            EventBus.getDefault().postSticky(new ReviewsFiltersEvent(categoryId, categoryName));
            params.put("view_name", "Landing");
        }
        Utility.sendEventTracking(context, "Screen - Review Listing Viewed", params);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Stores the category that both click paths post; categoryId decides between the Home and
     * Landing branches.
     */
    public void setValues(DiscoveryItem item) {
        categoryName = item.categoryName;
        categoryId = item.categoryId;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.service_title) TextView serviceTitle;
        @BindView(R.id.artist_image) ImageView artistImage;
        @BindView(R.id.top_artist_box) View topArtistBox;
        @BindView(R.id.top_artist_text) TextView topArtistText;
        @BindView(R.id.artist_username) TextView artistUsername;
        @BindView(R.id.artist_location) TextView artistLocation;
        @BindView(R.id.review_text) TextView reviewText;
        @BindView(R.id.review_info_text_box) View infoText;
        @BindView(R.id.review_image) ImageView reviewImage;
        @BindView(R.id.image_container) View imageContainer;
        @BindView(R.id.review_rating) RatingBar ratingBar;
        @BindView(R.id.overlay) View overlay;
        @BindView(R.id.see_more_text) TextView seeMoreText;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The cast works because onCreateViewHolder inflates with the RecyclerView as parent,
            // which gives the view RecyclerView layout params. The float width is truncated, so
            // 540.7 becomes 540.
            RecyclerView.LayoutParams vlp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            vlp.width = (int)width;
        }

    }
}
