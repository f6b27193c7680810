/*
 * Connects FragmentServiceBookingConfirmation to its inflated layout through ButterKnife. The
 * constructor looks up each view by id in source, casts it and stores it in the matching field of
 * target. Nine of those views also get a DebouncingOnClickListener that forwards a tap to a
 * no-argument handler on target. Those nine views are also kept in this object's own fields so
 * their listeners can be removed later. unbind reverses both steps and may run only once. target
 * must declare every field and handler referenced here with matching types.
 */
package com.priviro.services.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.share.widget.ShareButton;
import com.priviro.services.R;

public class FragmentServiceBookingConfirmation_ViewBinding implements Unbinder {
  private FragmentServiceBookingConfirmation target;

  /**
   * Only views that carry a click handler are held here. unbind needs them to detach their
   * listeners after target's fields have been cleared.
   */
  private View cancelView;
  private View rescheduleView;
  private View userBoxView;
  private View callNumberView;
  private View addressView;
  private View reviewAskYesView;
  private View reviewAskNoView;
  private View chatView;
  private View rebookView;

  /**
   * Every lookup is required. findRequiredView throws IllegalStateException quoting the
   * description string when an id is absent from source, and castView throws when the view has
   * another type. So a layout change that drops or retypes any of these ids fails here at bind
   * time instead of leaving a null field. UiThread marks the constructor for the main thread only.
   */
  @UiThread
  public FragmentServiceBookingConfirmation_ViewBinding(final FragmentServiceBookingConfirmation target,
      View source) {
    this.target = target;

    View view;
    // The field confirm is bound to the id next, so the id and field names differ. Renaming the id
    // in the layout must be matched here.
    target.confirm = Utils.findRequiredViewAsType(source, R.id.next, "field 'confirm'", Button.class);
    // The description names both the field and the handler because one lookup serves both. The
    // view is stored in cancelView as well as cast into target.cancel.
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'onClickCancel'");
    target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", Button.class);
    cancelView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
    // still being handled, so a fast double tap does not call onClickCancel twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.reschedule, "field 'reschedule' and method 'onClickReschedule'");
    target.reschedule = Utils.castView(view, R.id.reschedule, "field 'reschedule'", Button.class);
    rescheduleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickReschedule();
      }
    });
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.proImg = Utils.findRequiredViewAsType(source, R.id.user_image, "field 'proImg'", ImageView.class);
    target.ccPaymentNotification = Utils.findRequiredViewAsType(source, R.id.cc_payment, "field 'ccPaymentNotification'", TextView.class);
    // The id user_Box has a capital B and must match the layout's id exactly.
    view = Utils.findRequiredView(source, R.id.user_Box, "field 'userBox' and method 'onClickUserBox'");
    target.userBox = Utils.castView(view, R.id.user_Box, "field 'userBox'", RelativeLayout.class);
    userBoxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUserBox();
      }
    });
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    target.userUsername = Utils.findRequiredViewAsType(source, R.id.user_username, "field 'userUsername'", TextView.class);
    target.userSubName = Utils.findRequiredViewAsType(source, R.id.user_subname, "field 'userSubName'", TextView.class);
    target.userContact = Utils.findRequiredViewAsType(source, R.id.user_contact, "field 'userContact'", TextView.class);
    target.callBox = Utils.findRequiredViewAsType(source, R.id.call_box, "field 'callBox'", RelativeLayout.class);
    // callLine is bound as a plain View with no cast, as are paymentLine, locationSection,
    // hideIfVPay and applyCode, so any view type under these ids is accepted.
    target.callLine = Utils.findRequiredView(source, R.id.call_line, "field 'callLine'");
    view = Utils.findRequiredView(source, R.id.call_number, "field 'callNumber' and method 'onClickCallNumber'");
    target.callNumber = Utils.castView(view, R.id.call_number, "field 'callNumber'", TextView.class);
    callNumberView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCallNumber();
      }
    });
    target.timeDate = Utils.findRequiredViewAsType(source, R.id.time_date, "field 'timeDate'", TextView.class);
    target.timeTime = Utils.findRequiredViewAsType(source, R.id.time_time, "field 'timeTime'", TextView.class);
    // The field address is bound to the id location_address, and taps on it go to
    // onClickLocationAddress.
    view = Utils.findRequiredView(source, R.id.location_address, "field 'address' and method 'onClickLocationAddress'");
    target.address = Utils.castView(view, R.id.location_address, "field 'address'", TextView.class);
    addressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLocationAddress();
      }
    });
    target.statusBox = Utils.findRequiredViewAsType(source, R.id.status_box, "field 'statusBox'", TextView.class);
    target.payment = Utils.findRequiredViewAsType(source, R.id.payment_name, "field 'payment'", TextView.class);
    target.paymentDesc = Utils.findRequiredViewAsType(source, R.id.payment_no, "field 'paymentDesc'", TextView.class);
    target.paymentBox = Utils.findRequiredViewAsType(source, R.id.payment_box, "field 'paymentBox'", RelativeLayout.class);
    target.paymentLine = Utils.findRequiredView(source, R.id.payment_line, "field 'paymentLine'");
    target.editNotes = Utils.findRequiredViewAsType(source, R.id.edit_notes, "field 'editNotes'", EditText.class);
    target.showNotes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'showNotes'", TextView.class);
    target.serviceBox = Utils.findRequiredViewAsType(source, R.id.service_box, "field 'serviceBox'", LinearLayout.class);
    target.serviceRulesText = Utils.findRequiredViewAsType(source, R.id.service_rules, "field 'serviceRulesText'", TextView.class);
    target.cancellationPolicyText = Utils.findRequiredViewAsType(source, R.id.cancellation_policy, "field 'cancellationPolicyText'", TextView.class);
    // gmapFrame receives the FrameLayout with the id gmap. Only the container itself is bound
    // here.
    target.gmapFrame = Utils.findRequiredViewAsType(source, R.id.gmap, "field 'gmapFrame'", FrameLayout.class);
    target.locationSection = Utils.findRequiredView(source, R.id.location_section, "field 'locationSection'");
    target.hideIfVPay = Utils.findRequiredView(source, R.id.hide_if_vpay, "field 'hideIfVPay'");
    target.review_ask_box = Utils.findRequiredViewAsType(source, R.id.review_ask_box, "field 'review_ask_box'", LinearLayout.class);
    target.review_ask_desc = Utils.findRequiredViewAsType(source, R.id.review_ask_desc, "field 'review_ask_desc'", TextView.class);
    // Each of the two review-ask buttons gets its own listener and handler, onClickReviewAskYes
    // and onClickReviewAskNo, and its own stored view for unbind.
    view = Utils.findRequiredView(source, R.id.review_ask_yes, "field 'review_ask_yes' and method 'onClickReviewAskYes'");
    target.review_ask_yes = Utils.castView(view, R.id.review_ask_yes, "field 'review_ask_yes'", Button.class);
    reviewAskYesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickReviewAskYes();
      }
    });
    view = Utils.findRequiredView(source, R.id.review_ask_no, "field 'review_ask_no' and method 'onClickReviewAskNo'");
    target.review_ask_no = Utils.castView(view, R.id.review_ask_no, "field 'review_ask_no'", Button.class);
    reviewAskNoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickReviewAskNo();
      }
    });
    target.review = Utils.findRequiredViewAsType(source, R.id.review, "field 'review'", TextView.class);
    target.review_photo = Utils.findRequiredViewAsType(source, R.id.review_photo, "field 'review_photo'", ImageView.class);
    target.review_photo_layout = Utils.findRequiredViewAsType(source, R.id.review_photo_layout, "field 'review_photo_layout'", LinearLayout.class);
    target.rating_overall = Utils.findRequiredViewAsType(source, R.id.rating_overall, "field 'rating_overall'", RatingBar.class);
    target.user_review = Utils.findRequiredViewAsType(source, R.id.user_review, "field 'user_review'", LinearLayout.class);
    // ShareButton is the Facebook SDK widget. The lookup fails if the layout declares a different
    // class under this id.
    target.shareButton = Utils.findRequiredViewAsType(source, R.id.shareButton, "field 'shareButton'", ShareButton.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.applyCode = Utils.findRequiredView(source, R.id.applyCode, "field 'applyCode'");
    // Taps on chat go to onClickChat, and the view is kept in chatView so unbind can detach the
    // listener.
    view = Utils.findRequiredView(source, R.id.chat, "field 'chat' and method 'onClickChat'");
    target.chat = Utils.castView(view, R.id.chat, "field 'chat'", Button.class);
    chatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickChat();
      }
    });
    // rebook is the last view given a listener, and its view is kept in rebookView for unbind.
    view = Utils.findRequiredView(source, R.id.rebook, "field 'rebook' and method 'onClickRebook'");
    target.rebook = Utils.castView(view, R.id.rebook, "field 'rebook'", Button.class);
    rebookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRebook();
      }
    });
    target.cardViewDeal = Utils.findRequiredViewAsType(source, R.id.card_view_deal, "field 'cardViewDeal'", CardView.class);
    target.dealTitle = Utils.findRequiredViewAsType(source, R.id.deal_title, "field 'dealTitle'", TextView.class);
    target.dealDiscountedPrice = Utils.findRequiredViewAsType(source, R.id.discounted_price, "field 'dealDiscountedPrice'", TextView.class);
    target.dealOriginalPrice = Utils.findRequiredViewAsType(source, R.id.original_price, "field 'dealOriginalPrice'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    target.expiryDealDate = Utils.findRequiredViewAsType(source, R.id.expiry_deal_date, "field 'expiryDealDate'", TextView.class);
    target.dealImage = Utils.findRequiredViewAsType(source, R.id.deal_image, "field 'dealImage'", ImageView.class);
    // timeCalendar is a Button bound without a click handler here, so any listener on it has to be
    // set by target itself.
    target.timeCalendar = Utils.findRequiredViewAsType(source, R.id.time_calendar, "field 'timeCalendar'", Button.class);
  }

  /**
   * A second call finds target already null and throws IllegalStateException. CallSuper requires
   * any overriding subclass to call this method.
   */
  @Override
  @CallSuper
  public void unbind() {
    FragmentServiceBookingConfirmation target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first marks this binding as spent. The local copy is used for the
    // rest of the method.
    this.target = null;

    // Nulling every field drops target's references to the view tree. After unbind, code in target
    // must not use these fields.
    target.confirm = null;
    target.cancel = null;
    target.reschedule = null;
    target.progress = null;
    target.proImg = null;
    target.ccPaymentNotification = null;
    target.userBox = null;
    target.userName = null;
    target.userUsername = null;
    target.userSubName = null;
    target.userContact = null;
    target.callBox = null;
    target.callLine = null;
    target.callNumber = null;
    target.timeDate = null;
    target.timeTime = null;
    target.address = null;
    target.statusBox = null;
    target.payment = null;
    target.paymentDesc = null;
    target.paymentBox = null;
    target.paymentLine = null;
    target.editNotes = null;
    target.showNotes = null;
    target.serviceBox = null;
    target.serviceRulesText = null;
    target.cancellationPolicyText = null;
    target.gmapFrame = null;
    target.locationSection = null;
    target.hideIfVPay = null;
    target.review_ask_box = null;
    target.review_ask_desc = null;
    target.review_ask_yes = null;
    target.review_ask_no = null;
    target.review = null;
    target.review_photo = null;
    target.review_photo_layout = null;
    target.rating_overall = null;
    target.user_review = null;
    target.shareButton = null;
    target.scrollView = null;
    target.applyCode = null;
    target.chat = null;
    target.rebook = null;
    target.cardViewDeal = null;
    target.dealTitle = null;
    target.dealDiscountedPrice = null;
    target.dealOriginalPrice = null;
    target.status = null;
    target.expiryDealDate = null;
    target.dealImage = null;
    target.timeCalendar = null;

    // Each anonymous listener captured target, so listeners are removed from the stored views.
    // Nulling target's fields alone would leave these views holding the fragment.
    cancelView.setOnClickListener(null);
    cancelView = null;
    rescheduleView.setOnClickListener(null);
    rescheduleView = null;
    userBoxView.setOnClickListener(null);
    userBoxView = null;
    callNumberView.setOnClickListener(null);
    callNumberView = null;
    addressView.setOnClickListener(null);
    addressView = null;
    reviewAskYesView.setOnClickListener(null);
    reviewAskYesView = null;
    reviewAskNoView.setOnClickListener(null);
    reviewAskNoView = null;
    chatView.setOnClickListener(null);
    chatView = null;
    rebookView.setOnClickListener(null);
    rebookView = null;
  }
}
