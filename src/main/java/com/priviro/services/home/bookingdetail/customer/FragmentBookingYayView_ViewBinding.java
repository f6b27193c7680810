/*
 * Binds FragmentBookingYayView's fields to views in its layout, routes three button clicks to its
 * handler methods, and later undoes both. The button views are kept in fields so unbind can detach
 * their listeners. unbind may run only once.
 */
package com.priviro.services.home.bookingdetail.customer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class FragmentBookingYayView_ViewBinding implements Unbinder {
  private FragmentBookingYayView target;

  private View redeemButtonView;

  private View linkPointsRedeemButtonView;

  private View viewBookingDetailsButtonView;

  @UiThread
  public FragmentBookingYayView_ViewBinding(final FragmentBookingYayView target, View source) {
    this.target = target;

    // One local is reused for each button: found by id, stored in its field, then given a
    // listener.
    View view;
    // Lookups throw when an id is missing, so the layout must contain all six field views and all
    // three buttons.
    target.pointsHeader = Utils.findRequiredViewAsType(source, R.id.points_header, "field 'pointsHeader'", TextView.class);
    target.priceDescription = Utils.findRequiredViewAsType(source, R.id.price_description, "field 'priceDescription'", TextView.class);
    target.priceHeader = Utils.findRequiredViewAsType(source, R.id.price_header, "field 'priceHeader'", TextView.class);
    target.pointsContainer = Utils.findRequiredView(source, R.id.points_container, "field 'pointsContainer'");
    target.linkPointsContainer = Utils.findRequiredView(source, R.id.link_points_container, "field 'linkPointsContainer'");
    target.linkPointsHeader = Utils.findRequiredViewAsType(source, R.id.link_points_header, "field 'linkPointsHeader'", TextView.class);
    view = Utils.findRequiredView(source, R.id.redeem_button, "method 'onClickRedeemButton'");
    redeemButtonView = view;
    // DebouncingOnClickListener drops rapid repeat taps, so a double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRedeemButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.link_points_redeem_button, "method 'onClickLinkPointsRedeem'");
    linkPointsRedeemButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLinkPointsRedeem();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_booking_details, "method 'onClickViewDetailsButton'");
    viewBookingDetailsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewDetailsButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentBookingYayView target = this.target;
    // A null target means the bindings were already cleared, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pointsHeader = null;
    target.priceDescription = null;
    target.priceHeader = null;
    target.pointsContainer = null;
    target.linkPointsContainer = null;
    target.linkPointsHeader = null;

    // Listeners are removed before the fields are nulled, so the buttons no longer reach the
    // fragment through the anonymous listeners.
    redeemButtonView.setOnClickListener(null);
    redeemButtonView = null;
    linkPointsRedeemButtonView.setOnClickListener(null);
    linkPointsRedeemButtonView = null;
    viewBookingDetailsButtonView.setOnClickListener(null);
    viewBookingDetailsButtonView = null;
  }
}
