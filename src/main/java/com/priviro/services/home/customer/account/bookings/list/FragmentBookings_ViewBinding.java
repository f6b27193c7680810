/*
 * Generated binding that looks up four views of a bookings screen by id in the given root view and
 * stores them in the FragmentBookings fields, then nulls those fields again in unbind. A second
 * unbind finds target already null and throws, so each binding can be cleared only once.
 */
package com.priviro.services.home.customer.account.bookings.list;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class FragmentBookings_ViewBinding implements Unbinder {
  private FragmentBookings target;

  @UiThread
  public FragmentBookings_ViewBinding(FragmentBookings target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, and the
    // quoted field name goes into that error message.
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.abl_bookings, "field 'appBarLayout'", AppBarLayout.class);
    target.upcomingBtn = Utils.findRequiredViewAsType(source, R.id.upcoming_btn, "field 'upcomingBtn'", Button.class);
    target.completedBtn = Utils.findRequiredViewAsType(source, R.id.completed_btn, "field 'completedBtn'", Button.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.vp_bookings, "field 'pager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentBookings target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarLayout = null;
    target.upcomingBtn = null;
    target.completedBtn = null;
    target.pager = null;
  }
}
