/*
 * Binds the four views of a booking deal card into a BookingDealCardViewHolder's fields and clears
 * them again on unbind. The constructor looks each view up by id in the source view and casts it
 * to its type. unbind nulls the same fields, and the held target reference serves as the bound
 * flag, so unbind can succeed only once.
 */
package com.priviro.services.home.bookingdetail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class BookingDealCardViewHolder_ViewBinding implements Unbinder {
  private BookingDealCardViewHolder target;

  @UiThread
  public BookingDealCardViewHolder_ViewBinding(BookingDealCardViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has another type; the
    // quoted string names the field in that error.
    target.dealImage = Utils.findRequiredViewAsType(source, R.id.deal_image, "field 'dealImage'", ImageView.class);
    target.dealTitle = Utils.findRequiredViewAsType(source, R.id.deal_title, "field 'dealTitle'", TextView.class);
    target.discountedPrice = Utils.findRequiredViewAsType(source, R.id.discounted_price, "field 'discountedPrice'", TextView.class);
    target.originalPrice = Utils.findRequiredViewAsType(source, R.id.original_price, "field 'originalPrice'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookingDealCardViewHolder target = this.target;
    // The target is cleared before the fields are nulled, so a second unbind fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dealImage = null;
    target.dealTitle = null;
    target.discountedPrice = null;
    target.originalPrice = null;
  }
}
