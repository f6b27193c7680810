/*
 * Connects a BookingOfferPriceViewHolder to its inflated layout. The constructor stores the holder
 * as target and assigns all fifteen of its bound view fields from lookups by id in source, and
 * unbind nulls them again. TextViews go through findRequiredViewAsType, which also checks the
 * view's type. The containers and dividers use findRequiredView, which only checks that the view
 * is present. Either lookup throws when the id is missing, and the quoted field name appears in
 * that error.
 */
package com.priviro.services.home.bookingdetail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class BookingOfferPriceViewHolder_ViewBinding implements Unbinder {
  private BookingOfferPriceViewHolder target;

  @UiThread public BookingOfferPriceViewHolder_ViewBinding(BookingOfferPriceViewHolder target,
      View source) {
    this.target = target;

    // Typed lookups return the view already cast, so a layout that puts another kind of widget
    // under this id fails here rather than later in onBind.
    target.offerPayablePrice =
        Utils.findRequiredViewAsType(source, R.id.payable_price, "field 'offerPayablePrice'",
            TextView.class);
    target.offerPaidAt =
        Utils.findRequiredViewAsType(source, R.id.paid_at, "field 'offerPaidAt'", TextView.class);
    target.offerCardDetail =
        Utils.findRequiredViewAsType(source, R.id.paid_card_detail, "field 'offerCardDetail'",
            TextView.class);
    target.housecallPrice =
        Utils.findRequiredViewAsType(source, R.id.housecall_price, "field 'housecallPrice'",
            TextView.class);
    target.additionalPrice =
        Utils.findRequiredViewAsType(source, R.id.additional_price, "field 'additionalPrice'",
            TextView.class);
    target.additionalSubtotal =
        Utils.findRequiredViewAsType(source, R.id.additional_subtotal, "field 'additionalSubtotal'",
            TextView.class);
    target.additionalCredits =
        Utils.findRequiredViewAsType(source, R.id.additional_credits_used, "field 'additionalCredits'",
            TextView.class);
    // The containers and dividers are held as plain View because onBind only changes their
    // visibility.
    target.additionalChargesContainer =
        Utils.findRequiredView(source, R.id.addtional_charges_container, "field 'additionalChargesContainer'");
    target.housecallContainer =
        Utils.findRequiredView(source, R.id.housecall_container, "field 'housecallContainer'");
    target.creditsContainer =
        Utils.findRequiredView(source, R.id.credits_container, "field 'creditsContainer'");
    target.dividerTwo = Utils.findRequiredView(source, R.id.line_two, "field 'dividerTwo'");
    target.dividerThree = Utils.findRequiredView(source, R.id.line_three, "field 'dividerThree'");
    target.subtotalContainer = Utils.findRequiredView(source, R.id.subtotal_container, "field 'subtotalContainer'");
    target.furtherDiscountContainer = Utils.findRequiredView(source, R.id.further_discount_container, "field 'furtherDiscountContainer'");
    target.furtherDiscountPrice = Utils.findRequiredViewAsType(source, R.id.further_discount_price, "field 'furtherDiscountPrice'",
        TextView.class);
  }

  /**
   * unbind copies target to a local and nulls this.target before clearing the fields, so any later
   * call hits the check below and throws IllegalStateException.
   */
  @CallSuper @Override public void unbind() {
    BookingOfferPriceViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is reset here. A field added to the constructor's
    // list must also be added to this one, or the holder keeps a reference to that view.
    target.offerPayablePrice = null;
    target.offerPaidAt = null;
    target.offerCardDetail = null;
    target.housecallPrice = null;
    target.additionalPrice = null;
    target.additionalSubtotal = null;
    target.additionalCredits = null;
    target.additionalChargesContainer = null;
    target.housecallContainer = null;
    target.creditsContainer = null;
    target.dividerTwo = null;
    target.dividerThree = null;
    target.subtotalContainer = null;
    target.furtherDiscountContainer = null;
    target.furtherDiscountPrice = null;
  }
}
