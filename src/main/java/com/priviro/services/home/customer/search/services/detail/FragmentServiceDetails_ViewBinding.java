/*
 * Connects FragmentServiceDetails to its layout. The constructor finds the required views, assigns
 * them to the fragment's fields and attaches click listeners that call its handlers, and unbind
 * reverses all of this. Each clickable view is also kept here so unbind can remove its listener.
 */
package com.priviro.services.home.customer.search.services.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class FragmentServiceDetails_ViewBinding implements Unbinder {
  private FragmentServiceDetails target;

  private View view2131755697;

  private View view2131756473;

  private View view2131756472;

  @UiThread
  public FragmentServiceDetails_ViewBinding(final FragmentServiceDetails target, View source) {
    this.target = target;

    View view;
    // Each findRequired call fails if the id is missing from the layout, and its quoted text names
    // the field or method that needed it.
    target.serviceImage = Utils.findRequiredViewAsType(source, R.id.service_image, "field 'serviceImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.pro_image, "field 'proImage' and method 'onClickProImage'");
    target.proImage = Utils.castView(view, R.id.pro_image, "field 'proImage'", ImageView.class);
    view2131755697 = view;
    // A debouncing listener drops a click that comes too soon after another, so a double tap does
    // not start two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickProImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.book_now_button, "field 'bookNowButton' and method 'onClickBookNow'");
    target.bookNowButton = Utils.castView(view, R.id.book_now_button, "field 'bookNowButton'", Button.class);
    view2131756473 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBookNow();
      }
    });
    // This link view gets only a click handler; the fragment keeps no field for it.
    view = Utils.findRequiredView(source, R.id.artist_profile_link, "method 'onClickLink'");
    view2131756472 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLink();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentServiceDetails target = this.target;
    // A second unbind call throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.serviceImage = null;
    target.proImage = null;
    target.bookNowButton = null;

    // The listeners hold the fragment, so removing them stops the views from keeping it reachable
    // after unbind.
    view2131755697.setOnClickListener(null);
    view2131755697 = null;
    view2131756473.setOnClickListener(null);
    view2131756473 = null;
    view2131756472.setOnClickListener(null);
    view2131756472 = null;
  }
}
