/*
 * Binds the booking-confirmation fragment's fields to views found under a layout root, and routes
 * taps on ten of those views to the fragment's handler methods. The constructor looks up each view
 * by resource id and casts it where the field has a concrete widget type. It stores the view in
 * the fragment and, for clickable views, also keeps it in a field here so the listener can be
 * detached later. unbind reverses all of this and may run only once per binding.
 */
package com.priviro.services.home.bookingdetail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class FragmentServiceBookingConfirmationV2_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in. unbind sets this to null, which is how a second unbind
   * call is detected.
   */
  private FragmentServiceBookingConfirmationV2 target;

  /**
   * Views that were given click listeners. They are kept only so unbind can detach those
   * listeners, and each is the same object as the matching fragment field.
   */
  private View imageView;
  private View callView;
  private View chatView;
  private View checkoutBoxView;
  private View checkoutBtnView;
  private View noshowBtnView;
  private View rescheduleBtnView;
  private View cancelBtnView;
  private View rebookBtnView;
  private View bookingErrorDisplayView;

  /**
   * Must run on the UI thread. If an id is missing, ButterKnife's findRequiredView throws
   * IllegalStateException with the quoted field and method description in its message. If a view
   * has the wrong class, castView throws. The layout must therefore contain every id looked up
   * below.
   */
  @UiThread
  public FragmentServiceBookingConfirmationV2_ViewBinding(
      final FragmentServiceBookingConfirmationV2 target, View source) {
    this.target = target;

    View view;
    // Lookup and cast are done as separate steps so the raw View can be saved in imageView for
    // unbind, while the field gets the ImageView type.
    view = Utils.findRequiredView(source, R.id.image, "field 'image' and method 'goToArtistProfile'");
    target.image = Utils.castView(view, R.id.image, "field 'image'", ImageView.class);
    imageView = view;
    // DebouncingOnClickListener drops repeat taps that arrive in quick succession, so a double tap
    // opens the artist profile once. The listener captures the final target parameter rather than
    // this.target, so nulling this.target alone would not stop it from calling the fragment;
    // unbind therefore removes the listener too.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToArtistProfile();
      }
    });
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    target.fullname = Utils.findRequiredViewAsType(source, R.id.fullname, "field 'fullname'", TextView.class);
    view = Utils.findRequiredView(source, R.id.icon_call, "field 'call' and method 'callArtist'");
    target.call = Utils.castView(view, R.id.icon_call, "field 'call'", ImageView.class);
    callView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callArtist();
      }
    });
    target.callTv = Utils.findRequiredViewAsType(source, R.id.call_tv, "field 'callTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.icon_chat, "field 'chat' and method 'chatWithArtist'");
    target.chat = Utils.castView(view, R.id.icon_chat, "field 'chat'", ImageView.class);
    chatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chatWithArtist();
      }
    });
    target.chatTv = Utils.findRequiredViewAsType(source, R.id.chat_tv, "field 'chatTv'", TextView.class);
    target.recyclerView =
        Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // checkoutBox is stored as a plain View with no cast, so any view class may carry this id.
    view = Utils.findRequiredView(source, R.id.checkout_box, "field 'checkoutBox' and method 'onCheckoutBoxClick'");
    target.checkoutBox = view;
    checkoutBoxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckoutBoxClick();
      }
    });
    target.checkoutTimer = Utils.findRequiredViewAsType(source, R.id.checkout_timer, "field 'checkoutTimer'", TextView.class);
    view = Utils.findRequiredView(source, R.id.checkout_btn, "field 'checkoutBtn' and method 'onClickCheckoutButton'");
    target.checkoutBtn = Utils.castView(view, R.id.checkout_btn, "field 'checkoutBtn'", TextView.class);
    checkoutBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCheckoutButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.noshow_btn, "field 'noshowBtn' and method 'onClickNoshowButton'");
    target.noshowBtn = Utils.castView(view, R.id.noshow_btn, "field 'noshowBtn'", TextView.class);
    noshowBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNoshowButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.reschedule_btn, "field 'rescheduleBtn' and method 'onClickRescheduleButton'");
    target.rescheduleBtn = Utils.castView(view, R.id.reschedule_btn, "field 'rescheduleBtn'", TextView.class);
    rescheduleBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRescheduleButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClickCancelButton'");
    target.cancelBtn = Utils.castView(view, R.id.cancel_btn, "field 'cancelBtn'", TextView.class);
    cancelBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancelButton();
      }
    });
    // refreshLayout must be a SwipeRefreshLayout. coordinatorLayout and rebookContainer below are
    // kept as plain Views and get no click handling.
    target.refreshLayout =
        Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.coordinatorLayout = Utils.findRequiredView(source, R.id.coordinator_layout, "field 'coordinatorLayout'");
    target.rebookContainer = Utils.findRequiredView(source, R.id.rebook_box, "field 'rebookContainer'");
    view = Utils.findRequiredView(source, R.id.rebook_btn, "field 'rebookBtn' and method 'onClickRebookBtn'");
    target.rebookBtn = Utils.castView(view, R.id.rebook_btn, "field 'rebookBtn'", Button.class);
    rebookBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRebookBtn();
      }
    });
    // The error display is clickable as a whole. Its title is bound separately below, without a
    // listener.
    view = Utils.findRequiredView(source, R.id.booking_error_display, "field 'bookingErrorDisplay' and method 'onBookingErrorDisplayClick'");
    target.bookingErrorDisplay = view;
    bookingErrorDisplayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBookingErrorDisplayClick();
      }
    });
    target.bookingErrorDisplayTitle =
        Utils.findRequiredViewAsType(source, R.id.booking_error_display_title, "field 'bookingErrorDisplayTitle'", TextView.class);
  }

  /**
   * CallSuper requires overriding classes to call this method. Clearing this.target first means a
   * repeated call finds null and throws, instead of working on fields that are already cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    FragmentServiceBookingConfirmationV2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the fragment's references to the bound views so it no longer holds the view hierarchy.
    target.image = null;
    target.username = null;
    target.fullname = null;
    target.call = null;
    target.callTv = null;
    target.chat = null;
    target.chatTv = null;
    target.recyclerView = null;
    target.checkoutBox = null;
    target.checkoutTimer = null;
    target.checkoutBtn = null;
    target.noshowBtn = null;
    target.rescheduleBtn = null;
    target.cancelBtn = null;
    target.refreshLayout = null;
    target.coordinatorLayout = null;
    target.rebookContainer = null;
    target.rebookBtn = null;
    target.bookingErrorDisplay = null;
    target.bookingErrorDisplayTitle = null;

    // Detaching each listener stops a later tap from reaching the fragment through the captured
    // target. After that, the saved view reference is dropped.
    imageView.setOnClickListener(null);
    imageView = null;
    callView.setOnClickListener(null);
    callView = null;
    chatView.setOnClickListener(null);
    chatView = null;
    checkoutBoxView.setOnClickListener(null);
    checkoutBoxView = null;
    checkoutBtnView.setOnClickListener(null);
    checkoutBtnView = null;
    noshowBtnView.setOnClickListener(null);
    noshowBtnView = null;
    rescheduleBtnView.setOnClickListener(null);
    rescheduleBtnView = null;
    cancelBtnView.setOnClickListener(null);
    cancelBtnView = null;
    rebookBtnView.setOnClickListener(null);
    rebookBtnView = null;
    bookingErrorDisplayView.setOnClickListener(null);
    bookingErrorDisplayView = null;
  }
}
