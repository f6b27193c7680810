/*
 * Connects FragmentProfessionalDealsCreate's annotated fields and click methods to views in its
 * inflated layout, then takes those links apart in unbind. The constructor looks up each required
 * view and fails if one is absent or of the wrong type. It stores each view into its field and
 * attaches debouncing click listeners that call the fragment's handlers. unbind clears the fields
 * and the listeners and allows only one call.
 */
package com.priviro.services.home.artist.home.offer.create;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class FragmentProfessionalDealsCreate_ViewBinding implements Unbinder {
  private FragmentProfessionalDealsCreate target;

  /**
   * The three clickable views are kept only so unbind can remove their listeners.
   */
  private View view2131756135;

  private View view2131756139;

  private View view2131756136;

  @UiThread
  public FragmentProfessionalDealsCreate_ViewBinding(final FragmentProfessionalDealsCreate target,
      View source) {
    this.target = target;

    View view;
    // service_discount is both a bound field and a click target, so a single lookup serves both.
    view = Utils.findRequiredView(source, R.id.service_discount, "field 'serviceDiscount' and method 'clickServiceDiscount'");
    target.serviceDiscount = Utils.castView(view, R.id.service_discount, "field 'serviceDiscount'", Button.class);
    view2131756135 = view;
    // DebouncingOnClickListener ignores rapid repeat taps, so a double tap does not start two
    // WelcomeActivity instances.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickServiceDiscount();
      }
    });
    target.feeText = Utils.findRequiredViewAsType(source, R.id.subscription_text, "field 'feeText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.upgrade_now_text, "field 'upgradeNowText' and method 'onClickUpgradeNow'");
    target.upgradeNowText = Utils.castView(view, R.id.upgrade_now_text, "field 'upgradeNowText'", TextView.class);
    view2131756139 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUpgradeNow();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.subscriptionFeeConatiner = Utils.findRequiredView(source, R.id.subscription_fee_container, "field 'subscriptionFeeConatiner'");
    // learn_more has no field on the fragment; it is looked up only to attach the click handler.
    view = Utils.findRequiredView(source, R.id.learn_more, "method 'onClickLearnMore'");
    view2131756136 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLearnMore();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentProfessionalDealsCreate target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.serviceDiscount = null;
    target.feeText = null;
    target.upgradeNowText = null;
    target.progressBar = null;
    target.subscriptionFeeConatiner = null;

    // Removing the listeners drops the anonymous classes' references to the fragment, so the views
    // no longer keep it reachable.
    view2131756135.setOnClickListener(null);
    view2131756135 = null;
    view2131756139.setOnClickListener(null);
    view2131756139 = null;
    view2131756136.setOnClickListener(null);
    view2131756136 = null;
  }
}
