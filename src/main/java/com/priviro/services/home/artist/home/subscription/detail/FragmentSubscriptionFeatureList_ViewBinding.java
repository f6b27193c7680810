/*
 * Binds the fragment's list view and purchase button from the inflated layout and routes debounced
 * clicks on the button to onClickPurchaseButton. unbind clears these references and the click
 * listener.
 */
package com.priviro.services.home.artist.home.subscription.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class FragmentSubscriptionFeatureList_ViewBinding implements Unbinder {
  private FragmentSubscriptionFeatureList target;

  /**
   * Kept so that unbind can remove the click listener set on it.
   */
  private View view2131756501;

  @UiThread
  public FragmentSubscriptionFeatureList_ViewBinding(final FragmentSubscriptionFeatureList target,
      View source) {
    this.target = target;

    View view;
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ExpandableListView.class);
    view = Utils.findRequiredView(source, R.id.purchase_button, "field 'purchaseButton' and method 'onClickPurchaseButton'");
    target.purchaseButton = Utils.castView(view, R.id.purchase_button, "field 'purchaseButton'", Button.class);
    view2131756501 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPurchaseButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentSubscriptionFeatureList target = this.target;
    // A second unbind throws, because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.purchaseButton = null;

    view2131756501.setOnClickListener(null);
    view2131756501 = null;
  }
}
