/*
 * Attaches a fragment's refresh layout, list, and empty-state views to its fields, then detaches
 * them later. The constructor looks up each view by id in the given root and stores it on the
 * fragment. If an id is missing, the lookup fails with a message naming the field. unbind clears
 * the same fields once.
 */
package com.priviro.services.home.customer.shops.listing;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class FragmentDiscoveryArtists_ViewBinding implements Unbinder {
  private FragmentDiscoveryArtists target;

  @UiThread
  public FragmentDiscoveryArtists_ViewBinding(FragmentDiscoveryArtists target, View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.professionalsView = Utils.findRequiredViewAsType(source, R.id.rcv_discovery_artists, "field 'professionalsView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.empty_box, "field 'emptyView'");
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'emptyText'", TextView.class);
    target.emptyButton = Utils.findRequiredViewAsType(source, R.id.empty_button, "field 'emptyButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentDiscoveryArtists target = this.target;
    // A null target means unbind already ran, so a second call throws. The local copy lets the
    // fields be cleared after this.target is nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.professionalsView = null;
    target.emptyView = null;
    target.emptyText = null;
    target.emptyButton = null;
  }
}
