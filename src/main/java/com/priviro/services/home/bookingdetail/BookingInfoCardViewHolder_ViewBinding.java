/*
 * Binds the five text views of the booking info card to BookingInfoCardViewHolder's fields, and
 * nulls them on unbind. Each constructor lookup requires the id to exist in the source view and to
 * be a TextView. The target reference is the bound flag: unbind clears it before the fields, so it
 * succeeds only once and then throws.
 */
package com.priviro.services.home.bookingdetail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class BookingInfoCardViewHolder_ViewBinding implements Unbinder {
  private BookingInfoCardViewHolder target;

  @UiThread
  public BookingInfoCardViewHolder_ViewBinding(BookingInfoCardViewHolder target, View source) {
    this.target = target;

    // A missing id or a view of another type throws here, with the quoted field name in the
    // message.
    target.bookingDate = Utils.findRequiredViewAsType(source, R.id.booking_date, "field 'bookingDate'", TextView.class);
    target.bookingTime = Utils.findRequiredViewAsType(source, R.id.booking_time, "field 'bookingTime'", TextView.class);
    target.bookingLocation = Utils.findRequiredViewAsType(source, R.id.booking_location, "field 'bookingLocation'", TextView.class);
    target.bookingStatus = Utils.findRequiredViewAsType(source, R.id.booking_status, "field 'bookingStatus'", TextView.class);
    target.bookingId = Utils.findRequiredViewAsType(source, R.id.booking_id, "field 'bookingId'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookingInfoCardViewHolder target = this.target;
    // Guards against a second unbind, since target was set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bookingDate = null;
    target.bookingTime = null;
    target.bookingLocation = null;
    target.bookingStatus = null;
    target.bookingId = null;
  }
}
