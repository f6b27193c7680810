/*
 * Connects FragmentPromo's annotated fields to views in the inflated layout and routes the
 * discover button's click to onButtonClick through a debouncing listener. Each lookup throws if
 * its view id is missing or has the wrong type. unbind clears the fields and the click listener,
 * and it can run only once, because target is already null on a second call.
 */
package com.priviro.services.home.customer.account.wallet.promo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class FragmentPromo_ViewBinding implements Unbinder {
  private FragmentPromo target;

  private View discoverButtonView;

  @UiThread
  public FragmentPromo_ViewBinding(final FragmentPromo target, View source) {
    this.target = target;

    View view;
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", ListView.class);
    target.refreshList = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refreshList'", SwipeRefreshLayout.class);
    target.emptyBox = Utils.findRequiredView(source, R.id.empty_box, "field 'emptyBox'");
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.text, "field 'emptyText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.discover_btn, "field 'emptyButton' and method 'onButtonClick'");
    target.emptyButton = Utils.castView(view, R.id.discover_btn, "field 'emptyButton'", Button.class);
    // The button view is kept so that unbind can remove its listener.
    discoverButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonClick();
      }
    });
    target.learnMore = Utils.findRequiredViewAsType(source, R.id.learn_more_btn, "field 'learnMore'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentPromo target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call throw instead of touching the fields
    // again.
    this.target = null;

    target.listView = null;
    target.refreshList = null;
    target.emptyBox = null;
    target.emptyText = null;
    target.emptyButton = null;
    target.learnMore = null;

    discoverButtonView.setOnClickListener(null);
    discoverButtonView = null;
  }
}
