/*
 * Assigns FragmentVaniPayHistory's recycler, progress and empty fields from its layout by id, and
 * sends taps on empty_btn to its btnOnClick method. The lookups fail if a required id is missing
 * from the layout. unbind clears these fields and the click listener.
 */
package com.priviro.services.home.customer.vaniteepay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class FragmentVaniPayHistory_ViewBinding implements Unbinder {
  private FragmentVaniPayHistory target;

  /**
   * Keeps the button so that unbind can remove its listener.
   */
  private View view2131755743;

  @UiThread
  public FragmentVaniPayHistory_ViewBinding(final FragmentVaniPayHistory target, View source) {
    this.target = target;

    View view;
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recycler'", RecyclerView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.empty = Utils.findRequiredView(source, R.id.empty, "field 'empty'");
    view = Utils.findRequiredView(source, R.id.empty_btn, "method 'btnOnClick'");
    view2131755743 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnOnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy lets this.target be nulled first, which makes any second unbind throw, while
    // the fragment's fields are still cleared through the copy.
    FragmentVaniPayHistory target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.progress = null;
    target.empty = null;

    view2131755743.setOnClickListener(null);
    view2131755743 = null;
  }
}
