/*
 * Adds the terms-of-service row and its text to the add-on bindings. The row's click is wired to
 * onClickTermsOfService, and that listener is removed again on unbind.
 */
package com.priviro.services.home.artist.home.subscription.buy;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class FragmentSubscriptionPay_ViewBinding extends FragmentAddOnsPay_ViewBinding {
  private FragmentSubscriptionPay target;

  /**
   * Holds the clickable terms view so unbind can still clear its listener after the fragment's
   * field has been nulled.
   */
  private View view2131755740;

  @UiThread
  public FragmentSubscriptionPay_ViewBinding(final FragmentSubscriptionPay target, View source) {
    super(target, source);
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.terms_of_service, "field 'termsOfService' and method 'onClickTermsOfService'");
    target.termsOfService = view;
    view2131755740 = view;
    // DebouncingOnClickListener ignores a click that comes right after another, so a quick double
    // tap opens the terms page once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTermsOfService();
      }
    });
    target.termsOfServiceText = Utils.findRequiredViewAsType(source, R.id.terms_of_service_text, "field 'termsOfServiceText'", TextView.class);
  }

  @Override
  public void unbind() {
    FragmentSubscriptionPay target = this.target;
    // Unbinding twice throws. This class's fields and its listener are cleared before the parent's
    // bindings.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.termsOfService = null;
    target.termsOfServiceText = null;
    view2131755740.setOnClickListener(null);
    view2131755740 = null;
    super.unbind();
  }
}
