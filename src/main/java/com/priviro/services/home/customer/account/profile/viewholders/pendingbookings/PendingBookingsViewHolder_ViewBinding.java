/*
 * Connects the holder's annotated fields to the views in one inflated row and later clears them.
 * The constructor looks up each required view in source by id, casts it to the field's type and
 * assigns it to target. unbind drops target and every view reference, and it works only once.
 */
package com.priviro.services.home.customer.account.profile.viewholders.pendingbookings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class PendingBookingsViewHolder_ViewBinding implements Unbinder {
  private PendingBookingsViewHolder target;

  @UiThread
  public PendingBookingsViewHolder_ViewBinding(PendingBookingsViewHolder target, View source) {
    this.target = target;

    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.rl_row_view, "field 'relativeLayout'", RelativeLayout.class);
    target.userImg = Utils.findRequiredViewAsType(source, R.id.photo, "field 'userImg'", ImageView.class);
    target.customer = Utils.findRequiredViewAsType(source, R.id.customer, "field 'customer'", TextView.class);
    target.location = Utils.findRequiredViewAsType(source, R.id.location, "field 'location'", TextView.class);
    target.dayOfMonth = Utils.findRequiredViewAsType(source, R.id.day, "field 'dayOfMonth'", TextView.class);
    target.monthOfYear = Utils.findRequiredViewAsType(source, R.id.month, "field 'monthOfYear'", TextView.class);
    target.timeOfDay = Utils.findRequiredViewAsType(source, R.id.date, "field 'timeOfDay'", TextView.class);
    target.apptId = Utils.findRequiredViewAsType(source, R.id.apptId, "field 'apptId'", TextView.class);
    target.service = Utils.findRequiredViewAsType(source, R.id.service, "field 'service'", TextView.class);
    target.timeToService = Utils.findRequiredViewAsType(source, R.id.type, "field 'timeToService'", TextView.class);
    target.reviewContainer = Utils.findRequiredViewAsType(source, R.id.rl_review_item_container, "field 'reviewContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PendingBookingsViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so the binding keeps no holder. The following lines null the
    // holder's views so they are not kept after unbinding.
    this.target = null;

    target.relativeLayout = null;
    target.userImg = null;
    target.customer = null;
    target.location = null;
    target.dayOfMonth = null;
    target.monthOfYear = null;
    target.timeOfDay = null;
    target.apptId = null;
    target.service = null;
    target.timeToService = null;
    target.reviewContainer = null;
  }
}
