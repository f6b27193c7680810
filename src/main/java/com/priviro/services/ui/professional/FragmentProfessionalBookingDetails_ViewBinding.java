/*
 * Connects a FragmentProfessionalBookingDetails instance to the views of its inflated layout
 * through ButterKnife. The constructor looks up each view by resource ID, casts it to the type the
 * fragment field expects and stores it in that field. For thirteen buttons and tab labels it also
 * installs a click listener that forwards to a no-argument handler on the fragment. The binding
 * keeps its own references to those thirteen clickable views, so unbind can detach their listeners
 * after it has cleared the fragment's fields. The constructor must run before the fragment reads
 * any bound field, and unbind works only once; a second call throws.
 */
package com.priviro.services.ui.professional;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;
import com.priviro.services.view.HorizontalListView;

/**
 * Implements Unbinder so the caller that created it can later release the bound views through
 * unbind.
 */
public class FragmentProfessionalBookingDetails_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled. It is set in the constructor and set to null by unbind,
   * which treats null as the sign that the bindings were already cleared.
   */
  private FragmentProfessionalBookingDetails target;

  /**
   * Each of these thirteen fields holds the raw View that received a click listener. It is kept
   * apart from the fragment's typed field so unbind can still reach the view to remove its
   * listener after the fragment field has been nulled.
   */
  private View editView;
  private View checkoutView;
  private View reportView;
  private View cancelView;
  private View rescheduleView;
  private View messageView;
  private View deleteView;
  private View toVoidView;
  private View saveView;
  private View bookingTabsView;
  private View clientTabsView;
  private View photosTabsView;
  private View reviewAskView;

  /**
   * Binds every view as soon as the binding is built, so source must be the root of a layout that
   * contains every ID used below. Utils.findRequiredView and findRequiredViewAsType throw
   * IllegalStateException when an ID is absent or the view has the wrong class, naming the field
   * in the description string. A missing view therefore fails here instead of later as a
   * NullPointerException. If that happens part way, fields set by earlier lines stay set and no
   * binding object is returned.
   */
  @UiThread
  public FragmentProfessionalBookingDetails_ViewBinding(final FragmentProfessionalBookingDetails target,
      View source) {
    this.target = target;

    // Scratch variable reused for each view that needs both a typed field and a listener.
    View view;
    // Plain fields are looked up by ID and cast in one call; the quoted text only feeds the error
    // message.
    target.nameBox = Utils.findRequiredViewAsType(source, R.id.name_box, "field 'nameBox'", LinearLayout.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    target.price_btn = Utils.findRequiredViewAsType(source, R.id.price_btn, "field 'price_btn'", TextView.class);
    target.servicesBox = Utils.findRequiredViewAsType(source, R.id.services, "field 'servicesBox'", LinearLayout.class);
    target.service = Utils.findRequiredViewAsType(source, R.id.service_name, "field 'service'", TextView.class);
    target.serviceDesc = Utils.findRequiredViewAsType(source, R.id.service_desc, "field 'serviceDesc'", TextView.class);
    target.bookedOn = Utils.findRequiredViewAsType(source, R.id.service_booked_on_desc, "field 'bookedOn'", TextView.class);
    target.service_location_btn = Utils.findRequiredViewAsType(source, R.id.service_location_btn, "field 'service_location_btn'", TextView.class);
    target.service_location_box = Utils.findRequiredViewAsType(source, R.id.service_location_box, "field 'service_location_box'", RelativeLayout.class);
    target.serviceLocation = Utils.findRequiredViewAsType(source, R.id.service_location, "field 'serviceLocation'", TextView.class);
    target.notes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notes'", EditText.class);
    target.photos = Utils.findRequiredViewAsType(source, R.id.photos, "field 'photos'", HorizontalListView.class);
    // Clickable views take two steps. findRequiredView returns the untyped view, and castView
    // checks that it is a Button for the field. The untyped reference is then stored in editView
    // and given the listener. The description names both the field and the handler, so a missing
    // ID reports both.
    view = Utils.findRequiredView(source, R.id.edit, "field 'edit' and method 'onClickEdit'");
    target.edit = Utils.castView(view, R.id.edit, "field 'edit'", Button.class);
    editView = view;
    // DebouncingOnClickListener passes clicks to doClick but drops clicks on any view using this
    // listener type until the main thread next runs its queue after the first click. This keeps a
    // quick double tap from running a handler twice. The listener captures the final constructor
    // parameter target, not the field, so it keeps the fragment reachable until unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view p0 is not forwarded, because onClickEdit takes no arguments.
        target.onClickEdit();
      }
    });
    // Same find, cast, store and listen sequence as for edit. The clickable views below repeat it
    // unchanged, each with its own handler and its own stored raw reference.
    view = Utils.findRequiredView(source, R.id.checkout, "field 'checkout' and method 'onClickCheckout'");
    target.checkout = Utils.castView(view, R.id.checkout, "field 'checkout'", Button.class);
    checkoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCheckout();
      }
    });
    view = Utils.findRequiredView(source, R.id.report, "field 'report' and method 'onClickReport'");
    target.report = Utils.castView(view, R.id.report, "field 'report'", Button.class);
    reportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickReport();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'onClickCancel'");
    target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", Button.class);
    cancelView = view;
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
    // Resource ID messageBtn fills the field message and routes to onClickMessageBtn, so the ID,
    // field and handler names do not match one another here.
    view = Utils.findRequiredView(source, R.id.messageBtn, "field 'message' and method 'onClickMessageBtn'");
    target.message = Utils.castView(view, R.id.messageBtn, "field 'message'", Button.class);
    messageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMessageBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete, "field 'delete' and method 'onClickDelete'");
    target.delete = Utils.castView(view, R.id.delete, "field 'delete'", Button.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDelete();
      }
    });
    // Field toVoid routes to onClickVoid, not to a handler named after the field.
    view = Utils.findRequiredView(source, R.id.toVoid, "field 'toVoid' and method 'onClickVoid'");
    target.toVoid = Utils.castView(view, R.id.toVoid, "field 'toVoid'", Button.class);
    toVoidView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickVoid();
      }
    });
    view = Utils.findRequiredView(source, R.id.save, "field 'save' and method 'onClickSave'");
    target.save = Utils.castView(view, R.id.save, "field 'save'", Button.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSave();
      }
    });
    // From here the fields again need no listener; each is found and cast in one call.
    target.saveProgress = Utils.findRequiredViewAsType(source, R.id.save_progress, "field 'saveProgress'", ProgressBar.class);
    target.statusBox = Utils.findRequiredViewAsType(source, R.id.status_box, "field 'statusBox'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    target.invoice_box = Utils.findRequiredViewAsType(source, R.id.invoice_box, "field 'invoice_box'", LinearLayout.class);
    target.invoice_title = Utils.findRequiredViewAsType(source, R.id.invoice_title, "field 'invoice_title'", TextView.class);
    target.invoice_info = Utils.findRequiredViewAsType(source, R.id.invoice_info, "field 'invoice_info'", TextView.class);
    target.invoice_name = Utils.findRequiredViewAsType(source, R.id.invoice_name, "field 'invoice_name'", TextView.class);
    target.invoice_date = Utils.findRequiredViewAsType(source, R.id.invoice_date, "field 'invoice_date'", TextView.class);
    target.invoice_location = Utils.findRequiredViewAsType(source, R.id.invoice_location, "field 'invoice_location'", TextView.class);
    target.invoice_time = Utils.findRequiredViewAsType(source, R.id.invoice_time, "field 'invoice_time'", TextView.class);
    target.invoice_service = Utils.findRequiredViewAsType(source, R.id.invoice_service, "field 'invoice_service'", TextView.class);
    target.invoice_addons = Utils.findRequiredViewAsType(source, R.id.invoice_addons, "field 'invoice_addons'", TextView.class);
    target.payment_info = Utils.findRequiredViewAsType(source, R.id.payment_info, "field 'payment_info'", TextView.class);
    target.payment_services = Utils.findRequiredViewAsType(source, R.id.payment_services, "field 'payment_services'", TextView.class);
    target.payment_addons = Utils.findRequiredViewAsType(source, R.id.payment_addons, "field 'payment_addons'", TextView.class);
    target.payment_tax = Utils.findRequiredViewAsType(source, R.id.payment_tax, "field 'payment_tax'", TextView.class);
    target.payment_total = Utils.findRequiredViewAsType(source, R.id.payment_total, "field 'payment_total'", TextView.class);
    target.payment_cost = Utils.findRequiredViewAsType(source, R.id.payment_cost, "field 'payment_cost'", TextView.class);
    target.payment_addons_cost = Utils.findRequiredViewAsType(source, R.id.payment_addons_cost, "field 'payment_addons_cost'", TextView.class);
    target.paid_card = Utils.findRequiredViewAsType(source, R.id.paid_card, "field 'paid_card'", TextView.class);
    target.paid_cost = Utils.findRequiredViewAsType(source, R.id.paid_cost, "field 'paid_cost'", TextView.class);
    target.paid_total = Utils.findRequiredViewAsType(source, R.id.paid_total, "field 'paid_total'", TextView.class);
    target.void_instructions = Utils.findRequiredViewAsType(source, R.id.void_instructions, "field 'void_instructions'", TextView.class);
    // These two use findRequiredView without a class, so the matching fields receive the plain
    // View and no type check is made.
    target.housecall_surcharge_box = Utils.findRequiredView(source, R.id.housecall_surcharge_box, "field 'housecall_surcharge_box'");
    target.housecall_surcharge_line = Utils.findRequiredView(source, R.id.housecall_surcharge_line, "field 'housecall_surcharge_line'");
    target.housecall_surcharge = Utils.findRequiredViewAsType(source, R.id.housecall_surcharge, "field 'housecall_surcharge'", TextView.class);
    // refresh is cast to the support-library SwipeRefreshLayout. The layout must use that class or
    // a subclass of it for the cast to pass.
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", SwipeRefreshLayout.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.nav_box = Utils.findRequiredViewAsType(source, R.id.nav_box, "field 'nav_box'", LinearLayout.class);
    // Tab selectors are bound as TextView, not Button, yet get the same debounced click
    // forwarding; setOnClickListener works on any View type.
    view = Utils.findRequiredView(source, R.id.booking_tabs, "field 'booking_tabs' and method 'onClickBookingTabs'");
    target.booking_tabs = Utils.castView(view, R.id.booking_tabs, "field 'booking_tabs'", TextView.class);
    bookingTabsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBookingTabs();
      }
    });
    view = Utils.findRequiredView(source, R.id.client_tabs, "field 'client_tabs' and method 'onClickClientTabs'");
    target.client_tabs = Utils.castView(view, R.id.client_tabs, "field 'client_tabs'", TextView.class);
    clientTabsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClientTabs();
      }
    });
    // photos_tabs forwards to onClickPhotoTabs, which has singular Photo in the handler name.
    view = Utils.findRequiredView(source, R.id.photos_tabs, "field 'photos_tabs' and method 'onClickPhotoTabs'");
    target.photos_tabs = Utils.castView(view, R.id.photos_tabs, "field 'photos_tabs'", TextView.class);
    photosTabsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPhotoTabs();
      }
    });
    target.booking_box = Utils.findRequiredViewAsType(source, R.id.booking_box, "field 'booking_box'", LinearLayout.class);
    target.client_box = Utils.findRequiredViewAsType(source, R.id.client_box, "field 'client_box'", LinearLayout.class);
    target.photos_box = Utils.findRequiredViewAsType(source, R.id.photos_box, "field 'photos_box'", LinearLayout.class);
    target.review_ask_box = Utils.findRequiredViewAsType(source, R.id.review_ask_box, "field 'review_ask_box'", LinearLayout.class);
    target.review_ask_desc = Utils.findRequiredViewAsType(source, R.id.review_ask_desc, "field 'review_ask_desc'", TextView.class);
    target.review_box = Utils.findRequiredViewAsType(source, R.id.review_box, "field 'review_box'", LinearLayout.class);
    target.review_punctual = Utils.findRequiredViewAsType(source, R.id.review_punctual, "field 'review_punctual'", TextView.class);
    target.review_friendly = Utils.findRequiredViewAsType(source, R.id.review_friendly, "field 'review_friendly'", TextView.class);
    target.review_tips = Utils.findRequiredViewAsType(source, R.id.review_tips, "field 'review_tips'", TextView.class);
    target.review_again = Utils.findRequiredViewAsType(source, R.id.review_again, "field 'review_again'", TextView.class);
    target.review_notes = Utils.findRequiredViewAsType(source, R.id.review_notes, "field 'review_notes'", TextView.class);
    // Field customer_review_box is read from the ID customer_reviews_box. The names differ by one
    // letter, so searching the layout or the fragment for one spelling will not find the other.
    target.customer_review_box = Utils.findRequiredViewAsType(source, R.id.customer_reviews_box, "field 'customer_review_box'", LinearLayout.class);
    // review_ask is the last clickable view; its raw reference goes in reviewAskView for unbind.
    view = Utils.findRequiredView(source, R.id.review_ask, "field 'review_ask' and method 'onClickReviewAsk'");
    target.review_ask = Utils.castView(view, R.id.review_ask, "field 'review_ask'", Button.class);
    reviewAskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickReviewAsk();
      }
    });
    target.client_notes_box = Utils.findRequiredViewAsType(source, R.id.client_notes_box, "field 'client_notes_box'", LinearLayout.class);
    target.client_notes = Utils.findRequiredViewAsType(source, R.id.client_notes, "field 'client_notes'", TextView.class);
    target.serivce_info_box = Utils.findRequiredViewAsType(source, R.id.serivce_info_box, "field 'serivce_info_box'", LinearLayout.class);
    target.confirmation = Utils.findRequiredViewAsType(source, R.id.confirmation, "field 'confirmation'", TextView.class);
    target.type = Utils.findRequiredViewAsType(source, R.id.type, "field 'type'", TextView.class);
    target.service_name_title = Utils.findRequiredViewAsType(source, R.id.service_name_title, "field 'service_name_title'", TextView.class);
    target.service_rules = Utils.findRequiredViewAsType(source, R.id.service_rules, "field 'service_rules'", TextView.class);
    target.cancellation_box = Utils.findRequiredViewAsType(source, R.id.cancellation_box, "field 'cancellation_box'", RelativeLayout.class);
    target.cancellation = Utils.findRequiredViewAsType(source, R.id.cancellation, "field 'cancellation'", TextView.class);
    target.cancellationBtn = Utils.findRequiredViewAsType(source, R.id.cancellation_btn, "field 'cancellationBtn'", TextView.class);
    target.base_price = Utils.findRequiredViewAsType(source, R.id.base_price, "field 'base_price'", TextView.class);
    target.additional_price = Utils.findRequiredViewAsType(source, R.id.additional_price, "field 'additional_price'", TextView.class);
    target.housecall_price = Utils.findRequiredViewAsType(source, R.id.housecall_price, "field 'housecall_price'", TextView.class);
    target.base_price_box = Utils.findRequiredViewAsType(source, R.id.base_price_box, "field 'base_price_box'", RelativeLayout.class);
    target.additional_price_box = Utils.findRequiredViewAsType(source, R.id.additional_price_box, "field 'additional_price_box'", RelativeLayout.class);
    target.housecall_price_box = Utils.findRequiredViewAsType(source, R.id.housecall_price_box, "field 'housecall_price_box'", RelativeLayout.class);
    target.booked_on_box = Utils.findRequiredViewAsType(source, R.id.booked_on_box, "field 'booked_on_box'", RelativeLayout.class);
    target.duration_box = Utils.findRequiredViewAsType(source, R.id.duration_box, "field 'duration_box'", RelativeLayout.class);
    target.duration_desc = Utils.findRequiredViewAsType(source, R.id.duration_desc, "field 'duration_desc'", TextView.class);
    target.price_box = Utils.findRequiredViewAsType(source, R.id.price_box, "field 'price_box'", RelativeLayout.class);
    // gmapFrame comes from the ID gmap and is typed as FrameLayout, so that is the container type
    // the layout must use for that ID.
    target.gmapFrame = Utils.findRequiredViewAsType(source, R.id.gmap, "field 'gmapFrame'", FrameLayout.class);
    target.allContent = Utils.findRequiredViewAsType(source, R.id.allContent, "field 'allContent'", LinearLayout.class);
    target.photo = Utils.findRequiredViewAsType(source, R.id.photo, "field 'photo'", ImageView.class);
    // open_gmap is cast to Button but gets no listener in this binding, so its clicks are not
    // forwarded to the fragment from here.
    target.open_gmap = Utils.findRequiredViewAsType(source, R.id.open_gmap, "field 'open_gmap'", Button.class);
    target.payout_priviro_fee_box = Utils.findRequiredViewAsType(source, R.id.payout_priviro_fee_box, "field 'payout_priviro_fee_box'", LinearLayout.class);
    target.payout_priviro_fee = Utils.findRequiredViewAsType(source, R.id.payout_priviro_fee, "field 'payout_priviro_fee'", TextView.class);
    target.payout_credit_fee_box = Utils.findRequiredViewAsType(source, R.id.payout_credit_fee_box, "field 'payout_credit_fee_box'", LinearLayout.class);
    target.payout_credit_fee = Utils.findRequiredViewAsType(source, R.id.payout_credit_fee, "field 'payout_credit_fee'", TextView.class);
    target.customerCashbackFeeBox = Utils.findRequiredViewAsType(source, R.id.customer_cashback_fee_box, "field 'customerCashbackFeeBox'", LinearLayout.class);
    target.customerCashbackFee = Utils.findRequiredViewAsType(source, R.id.customer_cashback_fee, "field 'customerCashbackFee'", TextView.class);
    target.total_payable_box = Utils.findRequiredViewAsType(source, R.id.total_payable_box, "field 'total_payable_box'", LinearLayout.class);
    target.total_payable = Utils.findRequiredViewAsType(source, R.id.total_payable, "field 'total_payable'", TextView.class);
    // couponBox is read from the ID applyCode without a type check, like the housecall surcharge
    // views above.
    target.couponBox = Utils.findRequiredView(source, R.id.applyCode, "field 'couponBox'");
  }

  /**
   * Releases what the constructor bound. CallSuper requires any override to call this method.
   * Calling it twice throws IllegalStateException because the first call leaves target null.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Copies target into a local and clears the field before any other work. The null check then
    // sees an unbind that has already started, and the local still lets every field below be
    // cleared.
    FragmentProfessionalBookingDetails target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor set, in the same order, so the fragment holds no reference
    // to the old view hierarchy. Later code that reads one of these fields gets null instead of a
    // detached view. A field added to the constructor needs a matching line here.
    target.nameBox = null;
    target.name = null;
    target.price = null;
    target.price_btn = null;
    target.servicesBox = null;
    target.service = null;
    target.serviceDesc = null;
    target.bookedOn = null;
    target.service_location_btn = null;
    target.service_location_box = null;
    target.serviceLocation = null;
    target.notes = null;
    target.photos = null;
    target.edit = null;
    target.checkout = null;
    target.report = null;
    target.cancel = null;
    target.reschedule = null;
    target.message = null;
    target.delete = null;
    target.toVoid = null;
    target.save = null;
    target.saveProgress = null;
    target.statusBox = null;
    target.status = null;
    target.invoice_box = null;
    target.invoice_title = null;
    target.invoice_info = null;
    target.invoice_name = null;
    target.invoice_date = null;
    target.invoice_location = null;
    target.invoice_time = null;
    target.invoice_service = null;
    target.invoice_addons = null;
    target.payment_info = null;
    target.payment_services = null;
    target.payment_addons = null;
    target.payment_tax = null;
    target.payment_total = null;
    target.payment_cost = null;
    target.payment_addons_cost = null;
    target.paid_card = null;
    target.paid_cost = null;
    target.paid_total = null;
    target.void_instructions = null;
    target.housecall_surcharge_box = null;
    target.housecall_surcharge_line = null;
    target.housecall_surcharge = null;
    target.refresh = null;
    target.progress = null;
    target.nav_box = null;
    target.booking_tabs = null;
    target.client_tabs = null;
    target.photos_tabs = null;
    target.booking_box = null;
    target.client_box = null;
    target.photos_box = null;
    target.review_ask_box = null;
    target.review_ask_desc = null;
    target.review_box = null;
    target.review_punctual = null;
    target.review_friendly = null;
    target.review_tips = null;
    target.review_again = null;
    target.review_notes = null;
    target.customer_review_box = null;
    target.review_ask = null;
    target.client_notes_box = null;
    target.client_notes = null;
    target.serivce_info_box = null;
    target.confirmation = null;
    target.type = null;
    target.service_name_title = null;
    target.service_rules = null;
    target.cancellation_box = null;
    target.cancellation = null;
    target.cancellationBtn = null;
    target.base_price = null;
    target.additional_price = null;
    target.housecall_price = null;
    target.base_price_box = null;
    target.additional_price_box = null;
    target.housecall_price_box = null;
    target.booked_on_box = null;
    target.duration_box = null;
    target.duration_desc = null;
    target.price_box = null;
    target.gmapFrame = null;
    target.allContent = null;
    target.photo = null;
    target.open_gmap = null;
    target.payout_priviro_fee_box = null;
    target.payout_priviro_fee = null;
    target.payout_credit_fee_box = null;
    target.payout_credit_fee = null;
    target.customerCashbackFeeBox = null;
    target.customerCashbackFee = null;
    target.total_payable_box = null;
    target.total_payable = null;
    target.couponBox = null;

    // Detaches each listener before dropping the stored view. The listeners hold the fragment, so
    // leaving them on the views would let those views keep the fragment reachable. None of these
    // thirteen references can be null here: the constructor either assigned all of them or threw,
    // and only a first unbind reaches this point.
    editView.setOnClickListener(null);
    editView = null;
    checkoutView.setOnClickListener(null);
    checkoutView = null;
    reportView.setOnClickListener(null);
    reportView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    rescheduleView.setOnClickListener(null);
    rescheduleView = null;
    messageView.setOnClickListener(null);
    messageView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    toVoidView.setOnClickListener(null);
    toVoidView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    bookingTabsView.setOnClickListener(null);
    bookingTabsView = null;
    clientTabsView.setOnClickListener(null);
    clientTabsView = null;
    photosTabsView.setOnClickListener(null);
    photosTabsView = null;
    // Last pair. Each clickable view added to the constructor needs its own stored field, listener
    // removal and nulling here as well.
    reviewAskView.setOnClickListener(null);
    reviewAskView = null;
  }
}
