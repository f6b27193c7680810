/*
 * Binds FragmentDeals to its inflated layout. The constructor fills the fragment's three view
 * fields and attaches click listeners to two buttons that call displayHelperModal and
 * displayAllDeals. unbind reverses all of this.
 */
package com.priviro.services.home.customer.account.wallet.offers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class FragmentDeals_ViewBinding implements Unbinder {
  private FragmentDeals target;

  private View view2131755612;

  private View view2131755611;

  @UiThread
  public FragmentDeals_ViewBinding(final FragmentDeals target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type, naming the
    // field in the message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.emptyBox = Utils.findRequiredViewAsType(source, R.id.empty_box, "field 'emptyBox'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.learn_more_btn, "method 'displayHelperModal'");
    // The button is kept so unbind can remove its listener later.
    view2131755612 = view;
    // DebouncingOnClickListener suppresses rapid repeat taps, so a double tap does not add the
    // help overlay twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.displayHelperModal();
      }
    });
    view = Utils.findRequiredView(source, R.id.discover_btn, "method 'displayAllDeals'");
    view2131755611 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.displayAllDeals();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentDeals target = this.target;
    // A second call to unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields and the button listeners drops references to the view
    // hierarchy after it is destroyed.
    target.recyclerView = null;
    target.refreshLayout = null;
    target.emptyBox = null;

    view2131755612.setOnClickListener(null);
    view2131755612 = null;
    view2131755611.setOnClickListener(null);
    view2131755611 = null;
  }
}
