/*
 * Fills an invoice price card for a booking: a subtotal, a coupon or deal offer line, an artist
 * discount line and a credits line, each in its own container that onBind shows or hides. The
 * constructor inflates the layout, binds the views with ButterKnife and makes the card span the
 * full width of a staggered grid. onBind reads the item's Appointment and picks wording by whether
 * the viewer is the artist (artistPOV) and whether isDealBooking is 0 or 1. The hasOffer field
 * carries the coupon step's result into the artist discount step.
 */
package com.priviro.services.home.bookingdetail;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Utility;

public class BookingDiscountPriceViewHolder extends BaseViewHolder<DiscoveryItem> {

	/**
	 * Starts false and is only ever set to true in onBind, never back to false, so the value stays
	 * with this holder across later binds.
	 */
	private boolean hasOffer;

	@BindView(R.id.ll_title_desc_container_one)View firstContainer;
	@BindView(R.id.ll_title_desc_container_two)View secondContainer;
	@BindView(R.id.ll_title_desc_container_three) View thirdContainer;
	@BindView(R.id.ll_title_desc_container_four) View fourthContainer;

	@BindView(R.id.subtotal_price)TextView subtotalPrice;
	@BindView(R.id.coupon)TextView couponName;
	@BindView(R.id.coupon_price)TextView couponPrice;
	@BindView(R.id.artist_discount)TextView artistDiscount;
	@BindView(R.id.artist_discount_price)TextView artistDiscountPrice;
	@BindView(R.id.credits)TextView credits;
	@BindView(R.id.credits_price)TextView creditsPrice;

	@BindView(R.id.ll_title_desc_container_offer_promo) View offerPromoContainer;
	@BindView(R.id.offer_promo_name)TextView offerPromoName;
	@BindView(R.id.offer_promo_price)TextView offerPromoPrice;

	public BookingDiscountPriceViewHolder(ViewGroup parent) {
		super(parent, R.layout.item_invoice_price);
		ButterKnife.bind(this, itemView);

		// Wraps the view's current layout params in staggered grid params so that setFullSpan can
		// make the card cover every span instead of a single column.
		StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
		layoutParams.setFullSpan(true);
		view.setLayoutParams(layoutParams);
	}

	@Override
	public void onItemClick(DiscoveryItem item) {
	}

	@Override
	public void onItemLongClick(DiscoveryItem item) {
	}

	@Override
	public void onBind(DiscoveryItem item) {

		Appointment obj = item.appointment;


		// With a coupon, a non-deal booking shows a coupon discount line and a deal booking shows
		// an offer promo line instead; with no coupon, the coupon line is hidden.
		if (!Utility.isEmpty(obj.coupon)){
			if (obj.isDealBooking == 0){
				// The customer sees the campaign name and the artist sees a fixed
				// platform-discount label; both show priceDiscountDisplay through the
				// discounted_price format string.
				if (!item.artistPOV) {
					couponName.setText(obj.coupon.campaign.name);
					couponPrice.setText(String.format(context.getString(R.string.discounted_price), obj.priceDiscountDisplay));
				} else {
					couponName.setText(context.getString(R.string.booking_artist_pov_priviro_discount));
					couponPrice.setText(String.format(context.getString(R.string.discounted_price), obj.priceDiscountDisplay));
				}
			}else{

				// For deal bookings the offer promo line replaces the coupon line, and hasOffer
				// then keeps the artist discount line hidden below.
				hasOffer = true;
				secondContainer.setVisibility(View.GONE);

				// The promo line appears only when the coupon has a promo name; otherwise it is
				// hidden even for a deal booking.
				if (!Utility.isEmpty(obj.coupon.offerPromoName)) {
					offerPromoContainer.setVisibility(View.VISIBLE);
					offerPromoName.setText(obj.coupon.offerPromoName);
					offerPromoPrice.setText(String.format(context.getString(R.string.discounted_price), obj.coupon.offerPromoPrice));
				}else{
					offerPromoContainer.setVisibility(View.GONE);
				}
			}
		}else{
			secondContainer.setVisibility(View.GONE);
		}

		// The artist discount line shows only for the artist viewer, with no offer and a positive
		// artistDiscount. For example, artistPOV true, hasOffer false and artistDiscount 5 shows
		// artistDiscountDisplay, while artistDiscount 0 falls to the final branch and hides it.
		if (!item.artistPOV) {
			thirdContainer.setVisibility(View.GONE);
		} else if (item.artistPOV && hasOffer) {
			thirdContainer.setVisibility(View.GONE);
		} else if (item.artistPOV && !hasOffer && obj.artistDiscount > 0) {
			thirdContainer.setVisibility(View.VISIBLE);
			artistDiscountPrice.setText(obj.artistDiscountDisplay);
		} else {
			thirdContainer.setVisibility(View.GONE);
		}

		// Deal bookings take the subtotal and credits from dealPayment; other bookings take the
		// subtotal from priceTotalDisplay and credits from priceCredit below.
		if (obj.isDealBooking ==1){
			if (obj.dealPayment.creditsUsed>0) {
				fourthContainer.setVisibility(View.VISIBLE);
				if (item.artistPOV) {
					credits.setText(context.getString(R.string.booking_artist_pov_customer_credits));
					creditsPrice.setText(String.format(context.getString(R.string.discounted_price), obj.dealPayment.creditsUsedDisplay));
				} else {
					credits.setText(context.getString(R.string.booking_credits_used));
					creditsPrice.setText(String.format(context.getString(R.string.discounted_price), obj.dealPayment.creditsUsedDisplay));
				}
			}else{
				fourthContainer.setVisibility(View.GONE);
			}


			subtotalPrice.setText(obj.dealPayment.totalAmountDisplay);
		}else {
			subtotalPrice.setText(obj.priceTotalDisplay);
		}

		// Non-deal credits pass. The else branch hides the container only if the deal step above
		// has not already made it visible, so a deal booking's credits line survives this second
		// check.
		if (obj.isDealBooking==0 && obj.priceCredit > 0) {
			fourthContainer.setVisibility(View.VISIBLE);
			if (item.artistPOV) {
				credits.setText(context.getString(R.string.booking_artist_pov_customer_credits));
				creditsPrice.setText(String.format(context.getString(R.string.discounted_price), obj.priceCreditDisplay));
			} else {
				credits.setText(context.getString(R.string.booking_credits_used));
				creditsPrice.setText(String.format(context.getString(R.string.discounted_price), obj.priceCreditDisplay));
			}
		}else {
			if (fourthContainer.getVisibility() != View.VISIBLE) {
				fourthContainer.setVisibility(View.GONE);
			}
		}



	}

}
