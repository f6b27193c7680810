/*
 * Connects the fourteen views of the invoice price card to BookingDiscountPriceViewHolder's
 * fields, and disconnects them on unbind. The constructor runs one required lookup per field
 * against the source view, and unbind nulls the same fields in the same order. The target
 * reference marks the bound state: the constructor sets it and unbind clears it first, so a second
 * unbind throws.
 */
package com.priviro.services.home.bookingdetail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class BookingDiscountPriceViewHolder_ViewBinding implements Unbinder {
  private BookingDiscountPriceViewHolder target;

  @UiThread
  public BookingDiscountPriceViewHolder_ViewBinding(BookingDiscountPriceViewHolder target,
      View source) {
    this.target = target;

    // The containers are looked up as plain View because onBind only changes their visibility; the
    // quoted string names the field in the error thrown when the id is absent from the layout.
    target.firstContainer = Utils.findRequiredView(source, R.id.ll_title_desc_container_one, "field 'firstContainer'");
    target.secondContainer = Utils.findRequiredView(source, R.id.ll_title_desc_container_two, "field 'secondContainer'");
    target.thirdContainer = Utils.findRequiredView(source, R.id.ll_title_desc_container_three, "field 'thirdContainer'");
    target.fourthContainer = Utils.findRequiredView(source, R.id.ll_title_desc_container_four, "field 'fourthContainer'");
    // Text fields are also checked to be TextView, so an id on another widget type fails here
    // rather than later at setText.
    target.subtotalPrice = Utils.findRequiredViewAsType(source, R.id.subtotal_price, "field 'subtotalPrice'", TextView.class);
    target.couponName = Utils.findRequiredViewAsType(source, R.id.coupon, "field 'couponName'", TextView.class);
    target.couponPrice = Utils.findRequiredViewAsType(source, R.id.coupon_price, "field 'couponPrice'", TextView.class);
    target.artistDiscount = Utils.findRequiredViewAsType(source, R.id.artist_discount, "field 'artistDiscount'", TextView.class);
    target.artistDiscountPrice = Utils.findRequiredViewAsType(source, R.id.artist_discount_price, "field 'artistDiscountPrice'", TextView.class);
    target.credits = Utils.findRequiredViewAsType(source, R.id.credits, "field 'credits'", TextView.class);
    target.creditsPrice = Utils.findRequiredViewAsType(source, R.id.credits_price, "field 'creditsPrice'", TextView.class);
    target.offerPromoContainer = Utils.findRequiredView(source, R.id.ll_title_desc_container_offer_promo, "field 'offerPromoContainer'");
    target.offerPromoName = Utils.findRequiredViewAsType(source, R.id.offer_promo_name, "field 'offerPromoName'", TextView.class);
    target.offerPromoPrice = Utils.findRequiredViewAsType(source, R.id.offer_promo_price, "field 'offerPromoPrice'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookingDiscountPriceViewHolder target = this.target;
    // Because target is nulled right after this check and before the fields, any repeated unbind
    // call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.firstContainer = null;
    target.secondContainer = null;
    target.thirdContainer = null;
    target.fourthContainer = null;
    target.subtotalPrice = null;
    target.couponName = null;
    target.couponPrice = null;
    target.artistDiscount = null;
    target.artistDiscountPrice = null;
    target.credits = null;
    target.creditsPrice = null;
    target.offerPromoContainer = null;
    target.offerPromoName = null;
    target.offerPromoPrice = null;
  }
}
