/*
 * Connects a FragmentPriviroPay's promo box view to its onClickPromoBox method, on top of the
 * views the base payment binding sets up, and detaches that listener again on unbind.
 */
package com.priviro.services.home.customer.vaniteepay;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class FragmentPriviroPay_ViewBinding extends BaseFragmentPayment_ViewBinding {
  private FragmentPriviroPay target;

  private View view2131755736;

  @UiThread
  public FragmentPriviroPay_ViewBinding(final FragmentPriviroPay target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.promo_box, "method 'onClickPromoBox'");
    view2131755736 = view;
    // The debouncing listener forwards each accepted tap straight to the fragment's
    // onClickPromoBox method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPromoBox();
      }
    });
  }

  @Override
  public void unbind() {
    // Nulling target on the first call makes any second unbind throw instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;


    view2131755736.setOnClickListener(null);
    view2131755736 = null;

    // The base class releases its own bindings only after this class has cleared its listener.
    super.unbind();
  }
}
