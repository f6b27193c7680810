/*
 * Assigns the payout row holder's five view fields from a layout root, and clears them again when
 * unbound. Each lookup throws if its id is missing, and for the four text fields it also throws if
 * the view is not a TextView.
 */
package com.priviro.services.home.bookingdetail.artist;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class BookingPayoutViewHolder_ViewBinding implements Unbinder {
  private BookingPayoutViewHolder target;

  @UiThread
  public BookingPayoutViewHolder_ViewBinding(BookingPayoutViewHolder target, View source) {
    this.target = target;

    target.payout = Utils.findRequiredViewAsType(source, R.id.credits_tv, "field 'payout'", TextView.class);
    target.payoutStatus = Utils.findRequiredViewAsType(source, R.id.value, "field 'payoutStatus'", TextView.class);
    target.payoutDateText = Utils.findRequiredViewAsType(source, R.id.gems_tv, "field 'payoutDateText'", TextView.class);
    target.payoutDate = Utils.findRequiredViewAsType(source, R.id.amount, "field 'payoutDate'", TextView.class);
    // container is kept as a plain View, so no cast is done for it.
    target.container = Utils.findRequiredView(source, R.id.ll_container, "field 'container'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BookingPayoutViewHolder target = this.target;
    // Clearing this.target before nulling the fields makes any second unbind call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.payout = null;
    target.payoutStatus = null;
    target.payoutDateText = null;
    target.payoutDate = null;
    target.container = null;
  }
}
