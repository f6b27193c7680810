/*
 * Binds FragmentWallet's five view fields from a root view and clears them again on unbind. The
 * constructor looks up each id and fails if a view is missing or of the wrong type; unbind sets
 * the fields to null and can run only once.
 */
package com.priviro.services.home.customer.account.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class FragmentWallet_ViewBinding implements Unbinder {
  /**
   * Not null from construction until unbind, which is what the check in unbind relies on.
   */
  private FragmentWallet target;

  @UiThread
  public FragmentWallet_ViewBinding(FragmentWallet target, View source) {
    this.target = target;

    target.dealsBtn = Utils.findRequiredViewAsType(source, R.id.deals_btn, "field 'dealsBtn'", Button.class);
    target.promoBtn = Utils.findRequiredViewAsType(source, R.id.promo_btn, "field 'promoBtn'", Button.class);
    target.creditsBtn = Utils.findRequiredViewAsType(source, R.id.credits_btn, "field 'creditsBtn'", Button.class);
    target.pointsBtn = Utils.findRequiredViewAsType(source, R.id.points_btn, "field 'pointsBtn'", Button.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentWallet target = this.target;
    // Clearing target before the fields makes a second unbind call throw rather than run again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dealsBtn = null;
    target.promoBtn = null;
    target.creditsBtn = null;
    target.pointsBtn = null;
    target.pager = null;
  }
}
