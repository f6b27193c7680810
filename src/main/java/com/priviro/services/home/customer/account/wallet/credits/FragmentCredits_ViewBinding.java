/*
 * Binds FragmentCredits' view fields and click handlers to the views found under a root, and
 * undoes that binding in unbind. The constructor looks up each view by id and fails if one is
 * missing or has the wrong type. It also wires discover_btn and learn_more_btn to onDiscoverClick
 * and onLearnMoreClick. unbind clears the fields and listeners and may run only once.
 */
package com.priviro.services.home.customer.account.wallet.credits;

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

public class FragmentCredits_ViewBinding implements Unbinder {
  private FragmentCredits target;

  private View discoverView;
  private View learnMoreView;

  @UiThread
  public FragmentCredits_ViewBinding(final FragmentCredits target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", ListView.class);
    target.refreshList = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refreshList'", SwipeRefreshLayout.class);
    target.emptyBox = Utils.findRequiredView(source, R.id.empty_box, "field 'emptyBox'");
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.text, "field 'emptyText'", TextView.class);

    // One lookup serves both the field and the click method; castView then checks that the view is
    // a Button.
    View view = Utils.findRequiredView(source, R.id.discover_btn, "field 'discoverButton' and method 'onDiscoverClick'");
    target.discoverButton = Utils.castView(view, R.id.discover_btn, "field 'discoverButton'", Button.class);

    discoverView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap posts
    // GoToHomeFragmentEvent only once.
    discoverView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
           target.onDiscoverClick();
      }
    });

    learnMoreView = Utils.findRequiredView(source, R.id.learn_more_btn, "method 'onLearnMoreClick'");
    learnMoreView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
           target.onLearnMoreClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentCredits target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.refreshList = null;
    target.emptyBox = null;
    target.emptyText = null;
    target.discoverButton = null;

    // Listeners are removed so the views no longer hold a reference back to the fragment.
    discoverView.setOnClickListener(null);
    discoverView = null;
    learnMoreView.setOnClickListener(null);
    learnMoreView = null;
  }
}
