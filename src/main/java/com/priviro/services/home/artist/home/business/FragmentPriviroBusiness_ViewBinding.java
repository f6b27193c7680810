/*
 * Connects FragmentPriviroBusiness to its inflated layout. The constructor finds each required
 * view by id, stores it in the fragment's fields, and attaches click listeners that forward to the
 * fragment's handler methods. The five clickable views are also kept in this object's own fields
 * so unbind can detach their listeners. Two of them, the services and offers rows, are held only
 * here and not on the fragment. unbind clears the fragment's view fields and these references, and
 * can succeed only once per binding.
 */
package com.priviro.services.home.artist.home.business;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class FragmentPriviroBusiness_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private FragmentPriviroBusiness target;

  /**
   * Held only so that unbind can remove the listener attached in the constructor.
   */
  private View view2131756514;

  private View view2131756519;

  private View view2131756521;

  private View view2131756516;

  private View view2131756517;

  @UiThread
  public FragmentPriviroBusiness_ViewBinding(final FragmentPriviroBusiness target,
      View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view has the wrong type; the quoted description is used
    // in the error message.
    target.planText = Utils.findRequiredViewAsType(source, R.id.manage_plan_text, "field 'planText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.view_plan, "field 'viewPlan' and method 'onClickViewPlan'");
    target.viewPlan = view;
    view2131756514 = view;
    // ButterKnife's debouncing listener ignores a tap that arrives in quick succession after
    // another, then calls the fragment's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewPlan();
      }
    });
    target.trendsProgressBar = Utils.findRequiredViewAsType(source, R.id.trends_progress_bar, "field 'trendsProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.beauty_trends, "field 'beautyTrends' and method 'onClickBeautyTrends'");
    target.beautyTrends = view;
    view2131756519 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBeautyTrends();
      }
    });
    target.eventsProgressBar = Utils.findRequiredViewAsType(source, R.id.events_progress_bar, "field 'eventsProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.priviro_events, "field 'priviroEvents' and method 'onClickPriviroEvents'");
    target.priviroEvents = view;
    view2131756521 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPriviroEvents();
      }
    });
    target.bookingErrorDisplay = Utils.findRequiredView(source, R.id.booking_error_display, "field 'bookingErrorDisplay'");
    target.bookingErrorDisplayTitle = Utils.findRequiredViewAsType(source, R.id.booking_error_display_title, "field 'bookingErrorDisplayTitle'", TextView.class);
    target.bookingErrorDisplayDescription = Utils.findRequiredViewAsType(source, R.id.booking_error_display_description, "field 'bookingErrorDisplayDescription'", TextView.class);
    // Bound for its click only: the view is not stored on the fragment, just in view2131756516 so
    // unbind can reach it.
    view = Utils.findRequiredView(source, R.id.list_services, "method 'onClickListServices'");
    view2131756516 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListServices();
      }
    });
    view = Utils.findRequiredView(source, R.id.list_offers, "method 'onClickListOffers'");
    view2131756517 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListOffers();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentPriviroBusiness target = this.target;
    // A second call to unbind throws rather than clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.planText = null;
    target.viewPlan = null;
    target.trendsProgressBar = null;
    target.beautyTrends = null;
    target.eventsProgressBar = null;
    target.priviroEvents = null;
    target.bookingErrorDisplay = null;
    target.bookingErrorDisplayTitle = null;
    target.bookingErrorDisplayDescription = null;

    // Removing the listeners drops the anonymous classes' references to target, so these views no
    // longer call into the fragment.
    view2131756514.setOnClickListener(null);
    view2131756514 = null;
    view2131756519.setOnClickListener(null);
    view2131756519 = null;
    view2131756521.setOnClickListener(null);
    view2131756521 = null;
    view2131756516.setOnClickListener(null);
    view2131756516 = null;
    view2131756517.setOnClickListener(null);
    view2131756517 = null;
  }
}
