/*
 * Feeds a horizontal strip of deal cards, each as wide as the width given at construction.
 * onBindViewHolder chooses one of three card layouts from the deal type: a premium ad showing only
 * its image, a grey placeholder, or a full deal card. A full deal card gets photos, prices,
 * professional details, a click that opens the offer detail screen, and a per-holder countdown.
 * The list and click handler are public and are replaced from outside before notifyDataSetChanged.
 */
package com.priviro.services.home.customer.offers.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.PriviroReactActivity;
import com.priviro.services.model.Deal;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.Utility;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class FeaturedDealsAdapter extends RecyclerView.Adapter<FeaturedDealsAdapter.ViewHolder> {

    /**
     * Public and mutated in place by the owner, which clears and refills it before notifying the
     * adapter.
     */
    public List<Deal> list;
    /**
     * Optional callback run before the offer detail screen opens; it may be empty.
     */
    public DiscoveryItem.ClickHandler<Deal> clickHandler;
    /**
     * Card width in pixels, applied to every card when its holder is created.
     */
    private float width;
    private Context context;
    /**
     * One pair shared by all holders; each bind overwrites both before reading them, and the
     * timers do not use them.
     */
    private Calendar end, now;

    // Provide a suitable constructor (depends on the kind of dataset)
    public FeaturedDealsAdapter(Context context, List<Deal> myDataset, float width) {
        this.context = context;
        list = myDataset;
        this.width = width;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_featured_deals, parent, false);

        ViewHolder vh = new ViewHolder(v);
        // Created here rather than in the constructor; RecyclerView creates a holder before its
        // first bind, so they exist by then.
        now = Calendar.getInstance();
        end = Calendar.getInstance();
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Deal deal = list.get(position);
        // The price-under container is hidden for every deal type.
        holder.priceUnderContainer.setVisibility(View.GONE);
        // Premium deals show only the ad container and the deal's own image; every other section
        // and the clock are hidden.
        if (deal.type == Deal.TYPE_PREMIUM_DEAL) {
            holder.saveTagContainer.setVisibility(View.GONE);
            holder.endingSoonContainer.setVisibility(View.GONE);
            holder.adContainer.setVisibility(View.VISIBLE);
            holder.topContainer.setVisibility(View.GONE);
            holder.bottomContainer.setVisibility(View.GONE);
            holder.topArtistBox.setVisibility(View.GONE);
            holder.time.setVisibility(View.GONE);
            Glide.with(context).load(deal.image).crossFade().placeholder(R.drawable.logo_placeholder_card).into(holder.dealImage);
        } else if (deal.type == 2) {
            // placeholder card
            holder.adContainer.setVisibility(View.GONE);
            holder.saveTagContainer.setVisibility(View.GONE);
            holder.endingSoonContainer.setVisibility(View.GONE);
            holder.topContainer.setVisibility(View.VISIBLE);
            holder.bottomContainer.setVisibility(View.VISIBLE);
            // Type 2 cards are filled with a grey color and show no clock, so no image loads or
            // timers run for them.
            holder.dealImage.setImageResource(R.color.grey_100);
            holder.artistImage.setImageResource(R.color.grey_100);
            holder.time.setVisibility(View.GONE);
        } else {
            holder.adContainer.setVisibility(View.GONE);
            holder.time.setVisibility(View.VISIBLE);
            holder.topContainer.setVisibility(View.VISIBLE);
            holder.bottomContainer.setVisibility(View.VISIBLE);
            // First photo is used as the card image when there are photos; otherwise the
            // placeholder drawable is shown.
            if (!Utility.isEmpty(deal.photoList))
                Glide.with(context).load(deal.photoList.get(0).image).crossFade().placeholder(R.drawable.logo_placeholder_card).into(holder.dealImage);
            else holder.dealImage.setImageResource(R.drawable.logo_placeholder_card);
            // Savings tag and struck-through original appear only when the original price is above
            // the discounted price.
            if ((deal.originalPrice - deal.discountedPrice) > 0) {
                holder.saveTagContainer.setVisibility(View.VISIBLE);
                holder.savePrice.setText(deal.savePrice);
                holder.originalPrice.setVisibility(View.VISIBLE);
                holder.originalPrice.setText(deal.originalPriceDisplay);
                holder.originalPrice.setPaintFlags(holder.originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.saveTagContainer.setVisibility(View.GONE);
                holder.originalPrice.setVisibility(View.GONE);
            }
            if (deal.endingSoon == 1) {
                holder.endingSoonContainer.setVisibility(View.VISIBLE);
            } else {
                holder.endingSoonContainer.setVisibility(View.GONE);
            }
            holder.dealTitle.setText(deal.title);
            holder.discountedPrice.setText(deal.discountedPriceDisplay);
            // The professional's picture is cropped to a circle, with the anonymous circle shown
            // until it loads.
            Glide.with(context).load(deal.professional.getUserImg()).placeholder(R.drawable.anonymous_artist_circle).transform(new CircleTransform(context)).into(holder.artistImage);
            holder.artistName.setText(deal.professional.username);
            String proLocation = "";
            if (!Utility.isEmpty(deal.professional.neighbourhood)) {
                String[] list = deal.professional.neighbourhood.split(",");
                proLocation = proLocation + list[0].trim();
            }
            if (deal.acceptHousecall == 1 || (deal.professional.houseCall && !deal.professional.serviceLocation)) {
                String charge;
                // A whole-number surcharge drops everything after the first dot of its display
                // text, so a display of "10.00" becomes "10" and then "(+10)".
                if (deal.professional.housecall_surcharge % 1 == 0) {
                    charge = deal.professional.housecall_surcharge_display.split("\\.")[0];
                } else {
                    charge = deal.professional.housecall_surcharge_display;
                }
                charge = "(+" + charge + ")";
                String housecallText = context.getString(R.string.housecall) + " ";
                // Without a neighbourhood, the country name starts the line before the bullet and
                // housecall text.
                if (Utility.isEmpty(proLocation))
                    proLocation = deal.professional.countryObj.name;
                proLocation = proLocation + " \u2022 " +
                        housecallText + " " + charge;
            }
            // Hidden first, so a recycled card does not keep the badge; a non-empty top-artist
            // value shows it, and locationType "1" picks the shop label.
            holder.topArtistBox.setVisibility(View.GONE);
            if (!Utility.isEmpty(deal.professional.isTopArtist)) {
                holder.topArtistBox.setVisibility(View.VISIBLE);
                if ("1".equals(deal.professional.locationType)) {
                    holder.topArtistText.setText(context.getString(R.string.top_shop));
                } else {
                    holder.topArtistText.setText(context.getString(R.string.top_artist));
                }
            }
            holder.location.setText(proLocation);
            // The listener is set on each bind so it captures this deal and not one from an
            // earlier bind of the holder.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Timber.d("Deal Clicked" + " adapter");

                    if (!Utility.isEmpty(clickHandler)) {
                        clickHandler.onClick(deal);
                    }
                    // The detail screen receives the deal id, the professional's name and the
                    // bookable coupon id in a bundle, and "OfferDetail" as the name extra.
                    Intent offerDetailIntent = new Intent(context, PriviroReactActivity.class);
                    Bundle props = new Bundle();
                    props.putString("offerId", deal.id);
                    props.putString("professional_name", deal.professional.username);
                    props.putString("bookableCouponId", deal.bookableCouponId);
                    offerDetailIntent.putExtra("bundle", props);
                    offerDetailIntent.putExtra("name", "OfferDetail");
                    context.startActivity(offerDetailIntent);
                }
            });

            // Now is reset to the current time so the countdown length is measured from this bind.
            now.setTimeInMillis(System.currentTimeMillis());
            end.setTime(AppSettings.parseDate(deal.endAt));
            long difftime = Utility.datediff(now, end);
            // The holder's earlier timer is cancelled before a new one may start, so two timers do
            // not write to the same clock.
            if (!Utility.isEmpty(holder.timer)) {
                holder.timer.cancel();
            }
            // Same clock rules as the deal info row: no slots shows fully booked, a past end shows
            // expired, otherwise a one-second countdown runs.
            if (deal.isSlotsAvailable) {
                if (now.before(end)) {
                    holder.timer = new CountDownTimer(difftime, 1000) {

                        public void onTick(long millisUntilFinished) {
                            // 3,660,000 ms left gives days 0, hrs 1, min 1, sec 0: "01:01:00" in
                            // orange, because hrs is under 3.
                            int days = (int) (millisUntilFinished / (1000 * 60 * 60 * 24));
                            int hrs = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);
                            int min = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                            int sec = (int) (millisUntilFinished / 1000) % 60;
                            String timerTxt;
                            if (days >= 1) {
                                timerTxt = String.format(Locale.getDefault(), "%02d days %02d:%02d:%02d", days, hrs, min, sec);
                            } else {
                                if (hrs < 3)
                                    holder.time.setTextColor(ContextCompat.getColor(context, R.color.orange400));
                                else
                                    holder.time.setTextColor(ContextCompat.getColor(context, R.color.grey_400));
                                timerTxt = String.format(Locale.getDefault(), "%02d:%02d:%02d", hrs, min, sec);
                            }
                            holder.time.setText(timerTxt);
                        }

                        public void onFinish() {
                            holder.time.setText(context.getString(R.string.expired));
                        }

                    }.start();
                } else {
                    holder.time.setTextColor(ContextCompat.getColor(context, R.color.orange400));
                    holder.time.setText(context.getString(R.string.expired));
                }
            } else {
                holder.time.setText(R.string.deal_pro_fully_booked);
                holder.time.setTextColor(ContextCompat.getColor(context, R.color.marigold500));
            }
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Inner class, so each holder can read the adapter's width when it is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image)
        ImageView dealImage;
        @BindView(R.id.pro_image)
        ImageView artistImage;
        @BindView(R.id.save_tag_container)
        FrameLayout saveTagContainer;
        @BindView(R.id.save_price)
        TextView savePrice;
        @BindView(R.id.top_container)
        LinearLayout topContainer;
        @BindView(R.id.ad_container)
        LinearLayout adContainer;
        @BindView(R.id.title)
        TextView dealTitle;
        @BindView(R.id.discounted_price)
        TextView discountedPrice;
        @BindView(R.id.original_price)
        TextView originalPrice;
        @BindView(R.id.divider)
        View divider;
        @BindView(R.id.bottom_container)
        LinearLayout bottomContainer;
        @BindView(R.id.pro_name)
        TextView artistName;
        @BindView(R.id.pro_location)
        TextView location;
        @BindView(R.id.top_artist_box)
        FrameLayout topArtistBox;
        @BindView(R.id.top_artist_text)
        TextView topArtistText;
        @BindView(R.id.time)
        TextView time;
        /**
         * Countdown owned by this holder, replaced on each full deal bind.
         */
        CountDownTimer timer;
        @BindView(R.id.ending_soon_container)
        FrameLayout endingSoonContainer;
        @BindView(R.id.price_under_container)
        FrameLayout priceUnderContainer;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            // Inflating with the parent and attachToRoot false gives RecyclerView layout params;
            // their width is changed in place, which takes effect at the next layout.
            RecyclerView.LayoutParams vlp = (RecyclerView.LayoutParams) v.getLayoutParams();
            vlp.width = (int) width;
        }
    }
}
