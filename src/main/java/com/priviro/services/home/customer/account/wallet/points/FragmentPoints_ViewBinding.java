/*
 * Connects FragmentPoints to its inflated layout by looking up each required view by id, assigning
 * the widget fields and attaching click handlers for three buttons. unbind clears the fields and
 * removes those listeners, and may run only once.
 */
package com.priviro.services.home.customer.account.wallet.points;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class FragmentPoints_ViewBinding implements Unbinder {
  private FragmentPoints target;

  /**
   * The clickable views are kept so unbind can remove their listeners.
   */
  private View view2131755611;

  private View view2131755790;

  private View view2131755612;

  @UiThread
  public FragmentPoints_ViewBinding(final FragmentPoints target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the field, when the id is missing from source.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.refreshList = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refreshList'", SwipeRefreshLayout.class);
    target.emptyBox = Utils.findRequiredView(source, R.id.empty_box, "field 'emptyBox'");
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.text, "field 'emptyText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.discover_btn, "field 'discoverButton' and method 'onDiscoverClick'");
    target.discoverButton = Utils.castView(view, R.id.discover_btn, "field 'discoverButton'", Button.class);
    view2131755611 = view;
    // The debouncing listener drops clicks that arrive in quick succession before forwarding to
    // the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDiscoverClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.redeem_gems_button, "field 'redeemGemsButton' and method 'onRedeemGemsButtonClick'");
    target.redeemGemsButton = Utils.castView(view, R.id.redeem_gems_button, "field 'redeemGemsButton'", Button.class);
    view2131755790 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRedeemGemsButtonClick();
      }
    });
    // The learn-more button is looked up only for its click handler; it has no field on the
    // fragment.
    view = Utils.findRequiredView(source, R.id.learn_more_btn, "method 'onLearnMoreClick'");
    view2131755612 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLearnMoreClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentPoints target = this.target;
    // A second unbind fails here because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.refreshList = null;
    target.emptyBox = null;
    target.emptyText = null;
    target.discoverButton = null;
    target.redeemGemsButton = null;

    // Removing listeners stops the views from keeping a reference to the fragment.
    view2131755611.setOnClickListener(null);
    view2131755611 = null;
    view2131755790.setOnClickListener(null);
    view2131755790 = null;
    view2131755612.setOnClickListener(null);
    view2131755612 = null;
  }
}
