/*
 * Shows a sideways strip of deal cards and opens a screen when one is tapped. getItemViewType
 * returns each deal's type, and onCreateViewHolder uses it to pick a premium or a normal card,
 * each inflated with Android data binding and also bound with ButterKnife. onBindViewHolder loads
 * the image with Glide and hands the Deal to the binding. Only normal cards get a click listener;
 * it reports the deal to clickHandler, then opens either the full offer listing or a single offer.
 * The owner refills the shared list, calls setValues for the category context, then notifies.
 */
package com.priviro.services.home.customer.offers.homescreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.priviro.services.R;
import com.priviro.services.PriviroReactActivity;
import com.priviro.services.databinding.ItemNearbyDealsBinding;
import com.priviro.services.databinding.ItemOfferPremiumBinding;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Deal;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class NearbyDealsAdapter extends RecyclerView.Adapter<NearbyDealsAdapter.ViewHolder> {

    /**
     * Public and changed in place by the owner; the adapter keeps no copy, so changes appear only
     * after a notify call.
     */
    public List<Deal> list;

    /**
     * May be unset; a tap still navigates when it is.
     */
    public DiscoveryItem.ClickHandler<Deal> clickHandler;

    private Context context;
    /**
     * Card width in pixels; 0 keeps the width from the layout.
     */
    private float width;
    /**
     * This and the fields below are set by setValues and read only when a card is tapped, to pick
     * tracking labels and Intent extras.
     */
    private String categoryId;
    private String categoryName;
    private String priceUnder;
    private boolean checkAll;
    private boolean hasLocation;

    public NearbyDealsAdapter(Context context, List<Deal> list, float width) {
        this.context = context;
        this.list = list;
        this.width = width;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        // Any type other than TYPE_PREMIUM_DEAL falls back to a normal card.
        if (viewType == Deal.TYPE_PREMIUM_DEAL) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflating with attachToRoot false still gives the root the parent's layout params.
            // The ViewHolder constructor then resizes those params.
            ItemOfferPremiumBinding binding = ItemOfferPremiumBinding.inflate(inflater, parent, false);
            viewHolder = new PremiumViewHolder(binding);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ItemNearbyDealsBinding binding = ItemNearbyDealsBinding.inflate(inflater, parent, false);
            viewHolder = new NormalViewHolder(binding);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Deal deal = list.get(position);
        // getItemViewType on the holder returns the type it was created with, so the cast matches
        // the branch taken in onCreateViewHolder.
        if (holder.getItemViewType() == Deal.TYPE_PREMIUM_DEAL) {
            PremiumViewHolder normalViewHolder = (PremiumViewHolder) holder;
            // Premium cards load deal.image directly; normal cards use the first photo in
            // photoList instead.
            Glide
                .with(context)
                .load(deal.image)
                .crossFade()
                .placeholder(R.drawable.logo_placeholder_card)
                .into(normalViewHolder.premiumDealImage);
            normalViewHolder.bind(deal);
        } else {
            NormalViewHolder normalViewHolder = (NormalViewHolder) holder;
            // With no photos, the placeholder is set explicitly, so a reused card does not keep
            // the previous deal's image.
            if (!Utility.isEmpty(deal.photoList)) {
                Glide
                    .with(context)
                    .load(deal.photoList.get(0).image)
                    .crossFade()
                    .placeholder(R.drawable.logo_placeholder_card)
                    .into(normalViewHolder.dealImage);
            } else {
                normalViewHolder.dealImage.setImageResource(R.drawable.logo_placeholder_card);
            }
            // The strike-through flag is OR-ed into the existing paint flags, so applying it again
            // on every bind changes nothing.
            normalViewHolder.originalPrice.setPaintFlags(normalViewHolder.originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            normalViewHolder.bind(list.get(position));
            // Each bind replaces the previous listener with one that captures this position's
            // deal.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Timber.d("Deal Clicked adapter");
                    // The handler is notified first; navigation happens whether or not a handler
                    // is set.
                    if (!Utility.isEmpty(clickHandler)) {
                        clickHandler.onClick(deal);
                    }

                    // A deal flagged showMore acts as a card that opens the whole listing, not a
                    // single offer.
                    if (deal.showMore) {
                        showAllOffers();
                    } else {
                        showOffer(deal);
                    }
                }
            });
        }
    }

    private void showAllOffers() {
        // With no categoryId the tracking label is the home card, otherwise the landing card. The
        // section name follows hasLocation.
        HashMap<String, String> params = new VaniHashMap<>();
        if (Utility.isEmpty(categoryId)) {
            params.put("view_name", "Home - Card");
        } else {
            params.put("view_name", "Landing - Card");
        }
        params.put("section", hasLocation ? "Nearby Offers" : "Popular Offers");
        Utility.sendEventTracking(context, "Screen - Offer Listing Viewed", params);

        // The listing screen gets the stored category filters, with checkAll always sent as true.
        Intent offerAllIntent = new Intent(context, WelcomeActivity.class);
        offerAllIntent.putExtra("type", 87);
        offerAllIntent.putExtra("category_id", categoryId);
        offerAllIntent.putExtra("categoryName", categoryName);
        offerAllIntent.putExtra("price_under", priceUnder);
        offerAllIntent.putExtra("checkAll", true);
        // On the home screen the title is the nearby or popular string. With a category it is the
        // category name, a space, then the banner text.
        if (Utility.isEmpty(categoryId)) {
            offerAllIntent.putExtra("title", hasLocation ? context.getString(R.string.nearby_deals) : context.getString(R.string.popular_deals));
        } else {
            offerAllIntent.putExtra("title", categoryName + " " + context.getString(R.string.home_page_category_offers_banner));
        }
        context.startActivity(offerAllIntent);
    }

    private void showOffer(Deal deal) {
        HashMap<String, String> params = new VaniHashMap<>();
        params.put("deal_id", deal.id);
        if (!Utility.isEmpty(categoryId)) {
            params.put("view_name", "Landing");
        } else {
            params.put("view_name", "Home");
        }
        Utility.sendEventTracking(context, "Screen - Offer Viewed", params);

        // The detail screen is requested by the name "OfferDetail", with its arguments packed in a
        // nested Bundle under the key "bundle".
        Intent offerDetailIntent = new Intent(context, PriviroReactActivity.class);
        Bundle offerDetailBundle = new Bundle();
        offerDetailBundle.putString("offerId", deal.id);
        // deal.professional is read directly here, so every tappable non-showMore deal needs it
        // set.
        offerDetailBundle.putString("professional_name", deal.professional.username);
        offerDetailBundle.putString("bookableCouponId", deal.bookableCouponId);
        offerDetailIntent.putExtra("bundle", offerDetailBundle);
        offerDetailIntent.putExtra("name", "OfferDetail");
        context.startActivity(offerDetailIntent);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Because the type comes from each deal, one list can mix premium and normal cards.
        return list.get(position).type;
    }

    /**
     * Copies the category and location context from the section item. Call it before notifying so
     * that taps use the current section's values.
     */
    public void setValues(DiscoveryItem discoveryItem) {
        this.categoryId = discoveryItem.categoryId;
        this.categoryName = discoveryItem.categoryName;
        this.priceUnder = discoveryItem.priceUnder;
        this.checkAll = discoveryItem.checkAll;
        this.hasLocation = discoveryItem.hasLocation;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
            // Only runs when a width was given, forcing the card to that width; for example 1080 /
            // 2.3 gives 469 px after the int cast.
            if (width != 0) {
                RecyclerView.LayoutParams vlp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                vlp.width = (int) width;
            }
        }
    }

    /**
     * Holds ButterKnife fields that the adapter writes directly, plus a data binding that fills
     * the rest of the card from the Deal.
     */
    public class NormalViewHolder extends ViewHolder {

        @BindView(R.id.deal_image)
        ImageView dealImage;

        @BindView(R.id.original_price)
        TextView originalPrice;

        @BindView(R.id.deal_title)
        TextView dealTitle;

        @BindView(R.id.artist_username)
        TextView username;

        @BindView(R.id.artist_location)
        TextView location;

        @BindView(R.id.discounted_price)
        TextView discountedPrice;

        private final ItemNearbyDealsBinding binding;

        public NormalViewHolder(final ItemNearbyDealsBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            ButterKnife.bind(this, itemView);
        }

        public void bind(Deal deal) {
            binding.setDeal(deal);
            // Applies the bound values immediately, so the card is correct before it is next
            // drawn.
            binding.executePendingBindings();
        }
    }

    public class PremiumViewHolder extends ViewHolder {

        @BindView(R.id.deal_image)
        ImageView premiumDealImage;

        private final ItemOfferPremiumBinding binding;

        public PremiumViewHolder(final ItemOfferPremiumBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            ButterKnife.bind(this, itemView);
        }

        public void bind(Deal deal) {
            binding.setDeal(deal);
            binding.executePendingBindings();
        }
    }
}
