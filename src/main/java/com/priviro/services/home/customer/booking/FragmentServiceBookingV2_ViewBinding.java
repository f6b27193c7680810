/*
 * Looks up every view the booking fragment uses under the given root view, stores each one in the
 * matching fragment field, and attaches click listeners. The listeners on the next button, the
 * promo box and the ntucMemberContainer view call the fragment's three handler methods. The
 * constructor does all binding in one pass, and unbind undoes it by nulling those fields and
 * detaching the three listeners. The binding keeps the fragment and the three clickable views
 * between the two calls. If an id is missing from the layout, or a view has the wrong class, the
 * constructor fails with an exception instead of leaving a field null.
 */
package com.priviro.services.home.customer.booking;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;
import com.priviro.services.view.HorizontalListView;

public class FragmentServiceBookingV2_ViewBinding implements Unbinder {
  /**
   * Fragment being bound. It is set in the constructor and cleared at the start of unbind, so null
   * here means the bindings were already cleared.
   */
  private FragmentServiceBookingV2 target;

  /**
   * Next button, kept only so unbind can remove its click listener.
   */
  private View view2131755693;

  /**
   * Promo box, kept only so unbind can remove its click listener.
   */
  private View view2131755736;

  /**
   * ntucMemberContainer view, kept only so unbind can remove its click listener.
   */
  private View view2131756094;

  /**
   * Must run on the UI thread. Every id below must exist somewhere under source.
   */
  @UiThread
  public FragmentServiceBookingV2_ViewBinding(final FragmentServiceBookingV2 target,
      View source) {
    this.target = target;

    // findRequiredView returns a plain View. findRequiredViewAsType also checks the view's class,
    // so a TextView id that points at another widget fails here rather than later in the fragment.
    target.serviceDetails = Utils.findRequiredView(source, R.id.serviceDetails, "field 'serviceDetails'");
    target.serviceDetailsDivider = Utils.findRequiredView(source, R.id.serviceDetailsDivider, "field 'serviceDetailsDivider'");
    target.cardView = Utils.findRequiredViewAsType(source, R.id.card_view_deal, "field 'cardView'", CardView.class);
    target.dealTitle = Utils.findRequiredViewAsType(source, R.id.deal_title, "field 'dealTitle'", TextView.class);
    target.dealImage = Utils.findRequiredViewAsType(source, R.id.deal_image, "field 'dealImage'", ImageView.class);
    target.dealDiscountedPrice = Utils.findRequiredViewAsType(source, R.id.discounted_price, "field 'dealDiscountedPrice'", TextView.class);
    target.dealOriginalPrice = Utils.findRequiredViewAsType(source, R.id.original_price, "field 'dealOriginalPrice'", TextView.class);
    target.selectDate = Utils.findRequiredViewAsType(source, R.id.selectDay, "field 'selectDate'", HorizontalListView.class);
    target.selectTime = Utils.findRequiredViewAsType(source, R.id.selectTime, "field 'selectTime'", HorizontalListView.class);
    target.serviceName = Utils.findRequiredViewAsType(source, R.id.serviceName, "field 'serviceName'", TextView.class);
    target.editNotes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'editNotes'", EditText.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.dateBox = Utils.findRequiredView(source, R.id.dateBox, "field 'dateBox'");
    target.dateProgress = Utils.findRequiredViewAsType(source, R.id.dateProgress, "field 'dateProgress'", ProgressBar.class);
    target.paymentProgress = Utils.findRequiredViewAsType(source, R.id.paymentProgress, "field 'paymentProgress'", ProgressBar.class);
    target.scroll = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scroll'", ScrollView.class);
    target.service_cancellation_policy = Utils.findRequiredViewAsType(source, R.id.service_cancellation_policy, "field 'service_cancellation_policy'", TextView.class);
    target.service_cancellation_policy_desc = Utils.findRequiredViewAsType(source, R.id.service_cancellation_policy_desc, "field 'service_cancellation_policy_desc'", TextView.class);
    target.service_cancellation_policy_box = Utils.findRequiredViewAsType(source, R.id.service_cancellation_policy_box, "field 'service_cancellation_policy_box'", LinearLayout.class);
    target.main = Utils.findRequiredView(source, R.id.main, "field 'main'");
    target.fullProgress = Utils.findRequiredView(source, R.id.fullProgress, "field 'fullProgress'");
    // The description names both the field and the handler, so a lookup failure tells which
    // binding needed this id.
    View view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'onNextButtonClick'");
    // castView checks the Button type for the field, while the uncast view is kept for the
    // listener and for unbind.
    target.next = Utils.castView(view, R.id.next, "field 'next'", Button.class);
    view2131755693 = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap does not run
    // onNextButtonClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Calls through the final constructor parameter, not the field, so the listener keeps a
        // reference to the fragment until unbind detaches it.
        target.onNextButtonClick();
      }
    });
    target.selectedDayDisplay = Utils.findRequiredViewAsType(source, R.id.selected_day_display, "field 'selectedDayDisplay'", TextView.class);
    target.selectLocation = Utils.findRequiredViewAsType(source, R.id.select_location, "field 'selectLocation'", HorizontalListView.class);
    target.addressDesc = Utils.findRequiredViewAsType(source, R.id.address_desc, "field 'addressDesc'", TextView.class);
    target.currentCard = Utils.findRequiredViewAsType(source, R.id.current_card, "field 'currentCard'", TextView.class);
    target.currentCardBox = Utils.findRequiredView(source, R.id.current_card_box, "field 'currentCardBox'");
    // The local view variable is reused for each clickable view. Each one is copied into its own
    // field before the next lookup.
    view = Utils.findRequiredView(source, R.id.promo_box, "field 'promoBox' and method 'onClickPromoBox'");
    target.promoBox = view;
    view2131755736 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPromoBox();
      }
    });
    target.promoText = Utils.findRequiredViewAsType(source, R.id.add_promo, "field 'promoText'", TextView.class);
    target.promoNextIcon = Utils.findRequiredViewAsType(source, R.id.promo_next, "field 'promoNextIcon'", ImageView.class);
    target.promoIcon = Utils.findRequiredViewAsType(source, R.id.promo_icon, "field 'promoIcon'", ImageView.class);
    target.promoDivider = Utils.findRequiredView(source, R.id.promo_divider, "field 'promoDivider'");
    view = Utils.findRequiredView(source, R.id.ntuc_member_container, "field 'ntucMemberContainer' and method 'onClickNtucMemberContainer'");
    target.ntucMemberContainer = view;
    view2131756094 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNtucMemberContainer();
      }
    });
    target.ntucText = Utils.findRequiredViewAsType(source, R.id.ntuc_text, "field 'ntucText'", TextView.class);
    target.ntucBox = Utils.findRequiredView(source, R.id.ntuc_box, "field 'ntucBox'");
    target.linkPointsToggle = Utils.findRequiredView(source, R.id.link_points_toggle, "field 'linkPointsToggle'");
    target.ntucDivider = Utils.findRequiredView(source, R.id.ntuc_divider, "field 'ntucDivider'");
    target.linkPointsTitle = Utils.findRequiredViewAsType(source, R.id.link_points_title, "field 'linkPointsTitle'", TextView.class);
    target.linkPointsDesc = Utils.findRequiredViewAsType(source, R.id.link_points_desc, "field 'linkPointsDesc'", TextView.class);
  }

  /**
   * Subclasses that override this must call super, or the fields and listeners stay bound.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The fragment is copied to a local first, because the field is cleared next but the
    // fragment's fields still need nulling.
    FragmentServiceBookingV2 target = this.target;
    // A second call to unbind ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references lets the views be collected once the fragment's view is gone, even
    // while the fragment object lives on.
    target.serviceDetails = null;
    target.serviceDetailsDivider = null;
    target.cardView = null;
    target.dealTitle = null;
    target.dealImage = null;
    target.dealDiscountedPrice = null;
    target.dealOriginalPrice = null;
    target.selectDate = null;
    target.selectTime = null;
    target.serviceName = null;
    target.editNotes = null;
    target.progress = null;
    target.dateBox = null;
    target.dateProgress = null;
    target.paymentProgress = null;
    target.scroll = null;
    target.service_cancellation_policy = null;
    target.service_cancellation_policy_desc = null;
    target.service_cancellation_policy_box = null;
    target.main = null;
    target.fullProgress = null;
    target.next = null;
    target.selectedDayDisplay = null;
    target.selectLocation = null;
    target.addressDesc = null;
    target.currentCard = null;
    target.currentCardBox = null;
    target.promoBox = null;
    target.promoText = null;
    target.promoNextIcon = null;
    target.promoIcon = null;
    target.promoDivider = null;
    target.ntucMemberContainer = null;
    target.ntucText = null;
    target.ntucBox = null;
    target.linkPointsToggle = null;
    target.ntucDivider = null;
    target.linkPointsTitle = null;
    target.linkPointsDesc = null;

    // Each listener captured the fragment. Detaching them stops a late click from reaching a
    // fragment whose view fields are now null.
    view2131755693.setOnClickListener(null);
    view2131755693 = null;
    view2131755736.setOnClickListener(null);
    view2131755736 = null;
    view2131756094.setOnClickListener(null);
    view2131756094 = null;
  }
}
