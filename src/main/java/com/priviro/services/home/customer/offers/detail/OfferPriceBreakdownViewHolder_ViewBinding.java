/*
 * Connects OfferPriceBreakdownViewHolder's view fields to the views under a given root, and later
 * clears them. The constructor looks up each id in source and stores the result on target. unbind
 * nulls the same fields, so the holder stops referencing its views. Each call is meant to happen
 * once: the constructor first, then unbind.
 */
package com.priviro.services.home.customer.offers.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class OfferPriceBreakdownViewHolder_ViewBinding implements Unbinder {
  /**
   * Held until unbind runs; null afterwards marks this binding as already cleared.
   */
  private OfferPriceBreakdownViewHolder target;

  @UiThread
  public OfferPriceBreakdownViewHolder_ViewBinding(OfferPriceBreakdownViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field name when the id is missing or the view
    // is not a TextView. A layout mismatch therefore shows up when the holder is created, not when
    // a field is first used.
    target.serviceName = Utils.findRequiredViewAsType(source, R.id.service_name, "field 'serviceName'", TextView.class);
    target.servicePrice = Utils.findRequiredViewAsType(source, R.id.service_price, "field 'servicePrice'", TextView.class);
    target.subtotalPrice = Utils.findRequiredViewAsType(source, R.id.subtotal_price, "field 'subtotalPrice'", TextView.class);
    target.promoName = Utils.findRequiredViewAsType(source, R.id.promo_name, "field 'promoName'", TextView.class);
    target.promoPrice = Utils.findRequiredViewAsType(source, R.id.promo_price, "field 'promoPrice'", TextView.class);
    target.creditsPrice = Utils.findRequiredViewAsType(source, R.id.credits_price, "field 'creditsPrice'", TextView.class);
    target.payablePrice = Utils.findRequiredViewAsType(source, R.id.payable_amount, "field 'payablePrice'", TextView.class);
    target.paidDate = Utils.findRequiredViewAsType(source, R.id.paid_date, "field 'paidDate'", TextView.class);
    target.cardInfo = Utils.findRequiredViewAsType(source, R.id.card_info, "field 'cardInfo'", TextView.class);
    // The containers are only used for visibility changes, so they are looked up as plain View
    // with no type check.
    target.promoContainer = Utils.findRequiredView(source, R.id.promo_container, "field 'promoContainer'");
    target.creditsContainer = Utils.findRequiredView(source, R.id.credits_container, "field 'creditsContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    OfferPriceBreakdownViewHolder target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields are, so this binding no longer points at the
    // holder.
    this.target = null;

    target.serviceName = null;
    target.servicePrice = null;
    target.subtotalPrice = null;
    target.promoName = null;
    target.promoPrice = null;
    target.creditsPrice = null;
    target.payablePrice = null;
    target.paidDate = null;
    target.cardInfo = null;
    target.promoContainer = null;
    target.creditsContainer = null;
  }
}
