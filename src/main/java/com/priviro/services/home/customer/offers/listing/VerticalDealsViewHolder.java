/*
 * Binds one discovery item that holds a deal into a full-width card in a staggered grid. Premium
 * deals get an ad-style layout showing only the deal image. Other deals get the detailed layout:
 * prices, savings and badges, the professional's photo, name and location, and a live countdown to
 * the deal's end. The timer field and the two reused Calendar instances carry over from one bind
 * to the next, so binding a non-premium deal cancels the previous timer before it may start a new
 * one. onItemClick runs the item's own click handler first, then either opens the deal detail
 * screen or returns to the main screen with a create-deal event.
 */
package com.priviro.services.home.customer.offers.listing;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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
import com.priviro.services.event.ShowCreateDealViewEvent;
import com.priviro.services.home.artist.MainActivity;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.Deal;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.Utility;

import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class VerticalDealsViewHolder extends BaseViewHolder<DiscoveryItem> {

    /**
     * Countdown started by the last bind of a non-premium deal, kept so a later bind can cancel it
     * before it keeps writing into the reused time view.
     */
    private CountDownTimer timer;

    @BindView(R.id.card_view)
    CardView cardView;

    @BindView(R.id.image)
    ImageView dealImage;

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

    @BindView(R.id.pro_image)
    ImageView artistImage;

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

    @BindView(R.id.ending_soon_container)
    FrameLayout endingSoonContainer;

    @BindView(R.id.price_under_container)
    FrameLayout priceUnderContainer;

    @BindView(R.id.price_under_text)
    TextView priceUnderText;

    /**
     * Reused on every bind instead of being allocated per item; now is reset to the clock and end
     * to the deal's end time on each non-premium bind.
     */
    private Calendar now, end;

    public VerticalDealsViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_featured_deals);
        ButterKnife.bind(this, itemView);
        // Copying the inflated params into staggered-grid params with full span makes the card
        // take the whole row whatever the column count.
        StaggeredGridLayoutManager.LayoutParams layoutParams =
                new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        layoutParams.setFullSpan(true);
        view.setLayoutParams(layoutParams);

        now = Calendar.getInstance();
        end = Calendar.getInstance();
    }

    @Override
    public void onBind(DiscoveryItem item) {
        final Deal offer = item.deal;
        String priceUnder = item.priceUnder;
        // Holders are recycled, so these badges are hidden first; a badge left visible by a
        // previous item would otherwise show on this one.
        saveTagContainer.setVisibility(View.GONE);
        priceUnderContainer.setVisibility(View.GONE);
        endingSoonContainer.setVisibility(View.GONE);
        // Premium deals show only the ad container and the deal's own image, with the price,
        // professional and timer sections hidden.
        if (offer.type == Deal.TYPE_PREMIUM_DEAL) {
            saveTagContainer.setVisibility(View.GONE);
            priceUnderContainer.setVisibility(View.GONE);
            endingSoonContainer.setVisibility(View.GONE);
            adContainer.setVisibility(View.VISIBLE);
            topContainer.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.GONE);
            topArtistBox.setVisibility(View.GONE);
            time.setVisibility(View.GONE);

            Glide.with(context)
                    .load(offer.image)
                    .crossFade()
                    .placeholder(R.drawable.logo_placeholder_card)
                    .into(dealImage);
        } else {
            time.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.GONE);
            topContainer.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.VISIBLE);

            // Only the first photo is loaded; when the list is empty no image is loaded here.
            if (!Utility.isEmpty(offer.photoList)) {
                Glide.with(context)
                        .load(offer.photoList.get(0).image)
                        .crossFade()
                        .placeholder(R.drawable.logo_placeholder_card)
                        .into(dealImage);
            }

            // The savings tag and struck-through original price appear only when the original
            // price is higher: 120 against 90 leaves 30 and shows both, while equal prices hide
            // them. The strike flag is OR'd into the existing paint flags so other flags stay set.
            if (offer.originalPrice - offer.discountedPrice > 0) {
                saveTagContainer.setVisibility(View.VISIBLE);
                savePrice.setText(offer.savePrice);

                originalPrice.setVisibility(View.VISIBLE);
                originalPrice.setText(offer.originalPriceDisplay);
                originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                saveTagContainer.setVisibility(View.GONE);
                originalPrice.setVisibility(View.GONE);
            }

            // priceUnder is a numeric threshold string. With "100", a discounted price of 80 shows
            // the badge and 120 does not; the string itself fills the localized format.
            if (!Utility.isEmpty(priceUnder) && offer.discountedPrice <= Integer.parseInt(priceUnder)) {
                priceUnderContainer.setVisibility(View.VISIBLE);
                priceUnderText.setText(String.format(context.getString(R.string.offer_listing_subcategory_under_100), priceUnder));
            } else {
                priceUnderContainer.setVisibility(View.GONE);
            }

            // Only the value 1 counts as ending soon; any other value hides the badge.
            if (offer.endingSoon == 1) {
                endingSoonContainer.setVisibility(View.VISIBLE);
            } else {
                endingSoonContainer.setVisibility(View.GONE);
            }

            dealTitle.setText(offer.title);
            discountedPrice.setText(offer.discountedPriceDisplay);

            Glide.with(context)
                    .load(offer.professional.getUserImg())
                    .placeholder(R.drawable.anonymous_artist_circle)
                    .transform(new CircleTransform(context))
                    .into(artistImage);

            artistName.setText(offer.professional.username);

            // Location starts as the trimmed first comma-separated part of the neighbourhood, so
            // "Soho, London" gives "Soho"; with no neighbourhood it stays empty.
            String prof_location = "";
            if (!Utility.isEmpty(offer.professional.neighbourhood)) {
                String neighborList[] = offer.professional.neighbourhood.split(",");
                prof_location += neighborList[0].trim();
            }

            // Housecall details are added when the deal accepts housecalls, or when the
            // professional does housecalls without a service location.
            if ((offer.acceptHousecall == 1 || (offer.professional.houseCall && !offer.professional.serviceLocation))) {
                // Check if housecall surcharge is to display just the whole number
                String housecallSurchanrge;
                // A whole-number surcharge keeps only the part of its display string before the
                // first dot, so "$15.00" becomes "$15"; a surcharge of 15.5 keeps "$15.50".
                if (offer.professional.housecall_surcharge % 1 == 0) {
                    housecallSurchanrge = offer.professional.housecall_surcharge_display.split("\\.")[0];
                } else {
                    housecallSurchanrge = offer.professional.housecall_surcharge_display;
                }
                // With location "Soho" and surcharge "$15", the result reads "Soho • " then the
                // housecall label, two spaces, and "(+$15)", because the label already ends in a
                // space and another is added.
                String housecall_surcharge = "(+" + housecallSurchanrge + ")";
                String housecall_flag = context.getString(R.string.housecall) + " ";

                // Fall back to the country name when no neighbourhood is set
                String text1 = (Utility.isEmpty(prof_location) ? offer.professional.countryObj.name : prof_location) + " • " + housecall_flag + " " + housecall_surcharge;
                prof_location = text1;
            } else {
                prof_location += "";
            }

            // Display Top Shop/Top Artist
            topArtistBox.setVisibility(View.GONE);
            // The badge shows whenever isTopArtist is non-empty. A locationType of "1" picks the
            // shop label and any other value the artist label.
            if (!Utility.isEmpty(offer.professional.isTopArtist)) {
                topArtistBox.setVisibility(View.VISIBLE);
                if ("1".equals(offer.professional.locationType)) {
                    topArtistText.setText(context.getString(R.string.top_shop));
                } else {
                    topArtistText.setText(context.getString(R.string.top_artist));
                }
            }

            location.setText(prof_location);

            // The countdown length is the gap from now to the parsed endAt, as computed by
            // Utility.datediff.
            now.setTimeInMillis(System.currentTimeMillis());
            end.setTime(AppSettings.parseDate(offer.endAt));
            long diff = Utility.datediff(now, end);

            // Stops the countdown left by the previously bound item before this bind decides
            // whether to start a new one.
            if (!Utility.isEmpty(timer)) timer.cancel();
            // There are three outcomes. With no slots the card reads fully booked in marigold.
            // With slots but a past end time it reads expired in orange. Otherwise a countdown
            // ticks once a second.
            if (offer.isSlotsAvailable) {
                if (now.before(end)) {
                    timer = new CountDownTimer(diff, 1000) {
                        @Override
                        public void onTick(long millis) {
                            // Splits the remaining milliseconds into units. For example,
                            // 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second, shown as
                            // "01 days 01:01:01".
                            int days = (int) (millis / (1000 * 60 * 60 * 24));
                            int hours = (int) ((millis / (1000 * 60 * 60)) % 24);
                            int minutes = (int) ((millis / (1000 * 60)) % 60);
                            int seconds = (int) (millis / 1000) % 60;
                            String time_string = "";
                            // The colour is set only in the under-a-day branch: orange below three
                            // hours, grey otherwise. With a day or more, it keeps whatever colour
                            // it had.
                            if (days >= 1) {
                                time_string = String.format(Locale.getDefault(), "%02d days %02d:%02d:%02d", days, hours, minutes, seconds);
                            } else {
                                if (hours < 3) {
                                    time.setTextColor(ContextCompat.getColor(context, R.color.orange400));
                                } else {
                                    time.setTextColor(ContextCompat.getColor(context, R.color.grey_400));
                                }
                                time_string = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
                            }
                            time.setText(time_string);
                        }

                        @Override
                        public void onFinish() {
                            // Replaces the last tick's text once the countdown reaches the deal's
                            // end.
                            time.setText(context.getString(R.string.expired));
                        }
                    }.start();
                } else {
                    time.setTextColor(ContextCompat.getColor(context, R.color.orange400));
                    time.setText(context.getString(R.string.expired));
                }
            } else {
                time.setText(R.string.deal_pro_fully_booked);
                time.setTextColor(ContextCompat.getColor(context, R.color.marigold500));
            }
        }
    }

    @Override
    public void onItemClick(DiscoveryItem item) {
        // The item's click handler, when present, runs before any navigation.
        Deal deal = item.deal;
        if (!Utility.isEmpty(item.clickHandler)) item.clickHandler.onClick(item);
        // Normal deals open the detail screen, passing the offer id and professional name in a
        // "bundle" extra and "OfferDetail" as the screen name.
        if (deal.type == Deal.TYPE_NORMAL_DEAL) {
            Intent intent = new Intent(context, PriviroReactActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("offerId", deal.id);
            bundle.putString("professional_name", deal.professional.username);
            intent.putExtra("bundle", bundle);
            intent.putExtra("name", "OfferDetail");
            context.startActivity(intent);
        } else {
            // Posted sticky so the main activity started below still receives the event when it
            // subscribes after launch.
            EventBus.getDefault().postSticky(new ShowCreateDealViewEvent());
            Intent intent = new Intent(context, MainActivity.class);
            // NEW_TASK with CLEAR_TASK removes the current task's activities, leaving the main
            // activity as the only one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Long clicks have no effect on this card.
     */
    @Override
    public void onItemLongClick(DiscoveryItem item) {

    }
}
