/*
 * Binds the add-on list and its container onto the fragment after the base payment bindings, and
 * clears them again on unbind.
 */
package com.priviro.services.home.artist.home.subscription.buy;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.priviro.services.R;
import com.priviro.services.home.customer.vaniteepay.BaseFragmentPayment_ViewBinding;

public class FragmentAddOnsPay_ViewBinding extends BaseFragmentPayment_ViewBinding {
  private FragmentAddOnsPay target;

  @UiThread
  public FragmentAddOnsPay_ViewBinding(FragmentAddOnsPay target, View source) {
    super(target, source);
    this.target = target;

    // Utils.findRequiredView throws when the id is absent from the layout, so both views must
    // exist in it.
    target.addOnsRecyclerView = Utils.findRequiredViewAsType(source, R.id.add_ons_recycler_view, "field 'addOnsRecyclerView'", RecyclerView.class);
    target.addOnsContainer = Utils.findRequiredView(source, R.id.add_ons_container, "field 'addOnsContainer'");
  }

  @Override
  public void unbind() {
    FragmentAddOnsPay target = this.target;
    // Unbinding a second time throws. This class's fields are cleared before the base bindings are
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.addOnsRecyclerView = null;
    target.addOnsContainer = null;
    super.unbind();
  }
}
