/*
 * Binds the views of a FragmentLikedPhotos layout onto the fields that FragmentLikedPhotos marks
 * with @BindView, and routes clicks on the empty-state button to its onButtonClick. unbind nulls
 * those fields and removes the click listener. It can be called only once, because it clears
 * target and throws on a second call.
 */
package com.priviro.services.home.customer.account.likes.photos;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class FragmentLikedPhotos_ViewBinding implements Unbinder {
  private FragmentLikedPhotos target;

  /**
   * Holds the button view outside the fragment so unbind can still reach it after target.emptyBtn
   * is nulled.
   */
  private View view7f080116;

  @UiThread
  public FragmentLikedPhotos_ViewBinding(final FragmentLikedPhotos target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong type throws here, naming the field, so the layout must
    // contain every id bound below.
    target.emptyState = Utils.findRequiredViewAsType(source, R.id.imgv_bg_empty_state, "field 'emptyState'", ImageView.class);
    target.emptyStatePattern = Utils.findRequiredViewAsType(source, R.id.imgv_bg_empty_state_pattern, "field 'emptyStatePattern'", ImageView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.empty_text_photos, "field 'emptyText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.empty_button_photos, "field 'emptyBtn' and method 'onButtonClick'");
    target.emptyBtn = Utils.castView(view, R.id.empty_button_photos, "field 'emptyBtn'", Button.class);
    view7f080116 = view;
    // The debounced listener drops rapid repeat taps, so the home-navigation event is posted once
    // per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonClick();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_liked_photos, "field 'recyclerView'", RecyclerView.class);
    target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.rl_container, "field 'relativeLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentLikedPhotos target = this.target;
    // Guards against a second unbind after target has already been released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyState = null;
    target.emptyStatePattern = null;
    target.emptyText = null;
    target.emptyBtn = null;
    target.recyclerView = null;
    target.relativeLayout = null;
    target.progressBar = null;
    target.refreshLayout = null;

    // Removing the listener drops its reference to the fragment before the stored view is cleared.
    view7f080116.setOnClickListener(null);
    view7f080116 = null;
  }
}
