/*
 * Shows the offer a booking came from. onBind fills the photo, title and prices from the item's
 * deal, and onItemClick starts the React activity for that offer with the deal's identifiers in a
 * bundle. Both return early when the item has no deal, and the click also needs an offer id.
 */
package com.priviro.services.home.bookingdetail;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.priviro.services.PriviroReactActivity;
import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.Deal;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Utility;

/**
 * The offer a booking was made with, in the booking's details: its photo, title and prices.
 * A tap opens the offer.
 */
public class BookingDealCardViewHolder extends BaseViewHolder<DiscoveryItem> {

    @BindView(R.id.deal_image)
    ImageView dealImage;
    @BindView(R.id.deal_title)
    TextView dealTitle;
    @BindView(R.id.discounted_price)
    TextView discountedPrice;
    @BindView(R.id.original_price)
    TextView originalPrice;

    public BookingDealCardViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_booking_deal_card);
        ButterKnife.bind(this, itemView);
        // Full width in a staggered grid, reusing the layout params the inflated view already has.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        layoutParams.setFullSpan(true);
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onBind(DiscoveryItem item) {
        Deal deal = item.deal;
        if (Utility.isEmpty(deal)) {
            return;
        }

        // The first photo in the list wins, then the deal's single image. With neither, the
        // placeholder is set directly, so a reused row doesn't keep an earlier offer's picture.
        if (!Utility.isEmpty(deal.photoList)) {
            Glide.with(context)
                    .load(deal.photoList.get(0).image)
                    .crossFade()
                    .placeholder(R.drawable.logo_placeholder_card)
                    .into(dealImage);
        } else if (!Utility.isEmpty(deal.image)) {
            Glide.with(context)
                    .load(deal.image)
                    .crossFade()
                    .placeholder(R.drawable.logo_placeholder_card)
                    .into(dealImage);
        } else {
            dealImage.setImageResource(R.drawable.logo_placeholder_card);
        }

        dealTitle.setText(deal.title);
        discountedPrice.setText(deal.discountedPriceDisplay);
        // The old price shows, struck through, only when the discounted price is lower; equal
        // prices such as 50 and 50 hide it.
        if (deal.discountedPrice < deal.originalPrice) {
            originalPrice.setVisibility(View.VISIBLE);
            originalPrice.setText(deal.originalPriceDisplay);
            originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            originalPrice.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(DiscoveryItem item) {
        Deal deal = item.deal;
        if (Utility.isEmpty(deal) || Utility.isEmpty(deal.id)) {
            return;
        }
        Intent offerDetailIntent = new Intent(context, PriviroReactActivity.class);
        Bundle props = new Bundle();
        props.putString("offerId", deal.id);
        if (!Utility.isEmpty(deal.professional)) {
            // The professional's username is added only when the deal has a professional; the
            // coupon id is always put, even when absent.
            props.putString("professional_name", deal.professional.username);
        }
        props.putString("bookableCouponId", deal.bookableCouponId);
        // The props travel under "bundle", and "name" gives the screen name "OfferDetail".
        offerDetailIntent.putExtra("bundle", props);
        offerDetailIntent.putExtra("name", "OfferDetail");
        context.startActivity(offerDetailIntent);
    }

    @Override
    public void onItemLongClick(DiscoveryItem item) {

    }
}
