/*
 * Connects BaseFragmentPayment's annotated fields to the views in an inflated layout and later
 * releases them. The constructor looks up each view by id in the source view, casting where a
 * specific widget type is needed, and gives the current-card box a click listener that calls
 * onClickCurrentCard. unbind reverses this by nulling every field and removing that listener, and
 * the target reference marks whether the binding is still live.
 */
package com.priviro.services.home.customer.vaniteepay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class BaseFragmentPayment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first in unbind; null means the bindings were already
   * released.
   */
  private BaseFragmentPayment target;

  /**
   * Kept only so unbind can detach the click listener from this view.
   */
  private View view2131755726;

  /**
   * A required view that is missing from the layout makes the lookup fail with an exception naming
   * the field given in the quoted text.
   */
  @UiThread
  public BaseFragmentPayment_ViewBinding(final BaseFragmentPayment target, View source) {
    this.target = target;

    View view;
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.userImage = Utils.findRequiredViewAsType(source, R.id.user_image, "field 'userImage'", ImageView.class);
    target.proImage = Utils.findRequiredViewAsType(source, R.id.pro_image, "field 'proImage'", ImageView.class);
    target.proImagePlaceholder = Utils.findRequiredView(source, R.id.pro_placeholder, "field 'proImagePlaceholder'");
    target.boxWho = Utils.findRequiredView(source, R.id.box_pay_who, "field 'boxWho'");
    target.who = Utils.findRequiredViewAsType(source, R.id.vanipay_who, "field 'who'", EditText.class);
    target.boxAmount = Utils.findRequiredView(source, R.id.box_pay_amount, "field 'boxAmount'");
    target.amountDesc = Utils.findRequiredViewAsType(source, R.id.amount_desc, "field 'amountDesc'", TextView.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.vanipay_amount, "field 'amount'", EditText.class);
    target.currency = Utils.findRequiredViewAsType(source, R.id.currency, "field 'currency'", TextView.class);
    target.boxDetails = Utils.findRequiredView(source, R.id.box_pay_details, "field 'boxDetails'");
    target.promoBox = Utils.findRequiredView(source, R.id.promo, "field 'promoBox'");
    target.promoIcon = Utils.findRequiredViewAsType(source, R.id.promo_icon, "field 'promoIcon'", ImageView.class);
    target.promoText = Utils.findRequiredViewAsType(source, R.id.promo_text, "field 'promoText'", TextView.class);
    target.promoPrice = Utils.findRequiredViewAsType(source, R.id.promo_price, "field 'promoPrice'", TextView.class);
    target.servicePrice = Utils.findRequiredViewAsType(source, R.id.service_price, "field 'servicePrice'", TextView.class);
    target.subTotal = Utils.findRequiredViewAsType(source, R.id.sub_total, "field 'subTotal'", TextView.class);
    target.boxCredits = Utils.findRequiredView(source, R.id.credits_box, "field 'boxCredits'");
    target.credits = Utils.findRequiredViewAsType(source, R.id.credits, "field 'credits'", TextView.class);
    target.totalPayment = Utils.findRequiredViewAsType(source, R.id.total_payment, "field 'totalPayment'", TextView.class);
    target.boxPayment = Utils.findRequiredView(source, R.id.box_pay_payment, "field 'boxPayment'");
    // One lookup serves both the boxCurrentCard field and the click handler, so the description
    // names both.
    view = Utils.findRequiredView(source, R.id.current_card_box, "field 'boxCurrentCard' and method 'onClickCurrentCard'");
    target.boxCurrentCard = view;
    view2131755726 = view;
    // The debouncing listener drops rapid repeated taps, so a double tap does not open the dialog
    // or card screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCurrentCard();
      }
    });
    target.currentCardIcon = Utils.findRequiredViewAsType(source, R.id.current_card_icon, "field 'currentCardIcon'", ImageView.class);
    target.currentCard = Utils.findRequiredViewAsType(source, R.id.current_card, "field 'currentCard'", TextView.class);
    target.boxPromo = Utils.findRequiredView(source, R.id.promo_box, "field 'boxPromo'");
    target.addPromo = Utils.findRequiredViewAsType(source, R.id.add_promo, "field 'addPromo'", TextView.class);
    target.promoNext = Utils.findRequiredViewAsType(source, R.id.promo_next, "field 'promoNext'", ImageView.class);
    target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", Button.class);
    target.serviceBox = Utils.findRequiredView(source, R.id.service_box, "field 'serviceBox'");
    target.vanipayUserBox = Utils.findRequiredView(source, R.id.vanipay_user_artist_box, "field 'vanipayUserBox'");
    target.separator = Utils.findRequiredView(source, R.id.separator, "field 'separator'");
    target.servicePriceText = Utils.findRequiredViewAsType(source, R.id.service_price_text, "field 'servicePriceText'", TextView.class);
  }

  /**
   * Can run only once: a second call finds target null and throws, and after it the fragment's
   * view fields are all null.
   */
  @Override
  @CallSuper
  public void unbind() {
    BaseFragmentPayment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progress = null;
    target.userImage = null;
    target.proImage = null;
    target.proImagePlaceholder = null;
    target.boxWho = null;
    target.who = null;
    target.boxAmount = null;
    target.amountDesc = null;
    target.amount = null;
    target.currency = null;
    target.boxDetails = null;
    target.promoBox = null;
    target.promoIcon = null;
    target.promoText = null;
    target.promoPrice = null;
    target.servicePrice = null;
    target.subTotal = null;
    target.boxCredits = null;
    target.credits = null;
    target.totalPayment = null;
    target.boxPayment = null;
    target.boxCurrentCard = null;
    target.currentCardIcon = null;
    target.currentCard = null;
    target.boxPromo = null;
    target.addPromo = null;
    target.promoNext = null;
    target.next = null;
    target.serviceBox = null;
    target.vanipayUserBox = null;
    target.separator = null;
    target.servicePriceText = null;

    // Removing the listener stops the view from keeping a reference to the fragment through the
    // click handler.
    view2131755726.setOnClickListener(null);
    view2131755726 = null;
  }
}
