/*
 * Connects a FragmentProfessionalBooking to the views of its inflated layout and routes clicks on
 * thirteen of those views to the fragment's handler methods. The constructor looks up every view
 * by resource id under a root view and writes it into a matching field on the fragment. For
 * clickable views it also keeps the raw View and attaches a ButterKnife debouncing click listener
 * that calls the fragment. unbind() undoes all of this once: it clears the fragment's view fields,
 * removes each listener and drops the kept views. After that, the binding cannot be reused.
 */
package com.priviro.services.home.artist.home.schedule;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;

/**
 * An instance is live from construction until its single unbind() call, and the Unbinder interface
 * is the handle the owner keeps to trigger that teardown.
 */
public class FragmentProfessionalBooking_ViewBinding implements Unbinder {
  /**
   * Non-null from the constructor until unbind(); unbind() checks it to tell whether it has
   * already run.
   */
  private FragmentProfessionalBooking target;

  /**
   * Kept, like the twelve View fields below it, only so unbind() can remove the click listener
   * from the same view it was attached to.
   */
  private View clientTabView;

  private View personalTabView;

  private View startView;

  private View clientView;

  private View serviceView;

  private View addView;

  private View subtractView;

  private View bookView;

  private View dayStartView;

  private View dayEndView;

  private View hourStartView;

  private View hourEndView;

  private View addressBtnView;

  /**
   * Must run on the UI thread with the inflated root as source; every id looked up here is
   * required, so a layout missing any of them, or holding the wrong widget type, makes
   * construction throw and leaves the fragment partly bound.
   */
  @UiThread
  public FragmentProfessionalBooking_ViewBinding(final FragmentProfessionalBooking target,
      View source) {
    this.target = target;

    // findRequiredViewAsType looks up and casts in one call; the quoted description is used only
    // in the exception message when the id is absent or the type does not match.
    target.switch_box = Utils.findRequiredViewAsType(source, R.id.switch_box, "field 'switch_box'", LinearLayout.class);
    target.payment_box = Utils.findRequiredViewAsType(source, R.id.payment_box, "field 'payment_box'", LinearLayout.class);
    // Reused for each clickable view so the same object can be cast into the fragment field,
    // stored in a private field and given a listener.
    View view;
    // Looked up as a plain View first because the uncast view is also needed for the listener and
    // for the field that unbind() clears; the description names both the field and the handler so
    // a failure points at either.
    view = Utils.findRequiredView(source, R.id.clientTab, "field 'clientTab' and method 'onClickClientTab'");
    target.clientTab = Utils.castView(view, R.id.clientTab, "field 'clientTab'", TextView.class);
    clientTabView = view;
    // The debouncing listener drops a click that comes in before the main thread re-enables clicks
    // after the last one handled. The anonymous class calls the constructor parameter target, not
    // this.target, so clearing the field in unbind() does not stop it; removing the listener does.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClientTab();
      }
    });
    view = Utils.findRequiredView(source, R.id.personalTab, "field 'personalTab' and method 'onClickPersonalTab'");
    target.personalTab = Utils.castView(view, R.id.personalTab, "field 'personalTab'", TextView.class);
    personalTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPersonalTab();
      }
    });
    target.startTimeLabel = Utils.findRequiredViewAsType(source, R.id.startTimeLabel, "field 'startTimeLabel'", TextView.class);
    target.clientLabel = Utils.findRequiredViewAsType(source, R.id.clientLabel, "field 'clientLabel'", TextView.class);
    target.clientNameLabel = Utils.findRequiredViewAsType(source, R.id.clientNameLabel, "field 'clientNameLabel'", TextView.class);
    target.clientNumberLabel = Utils.findRequiredViewAsType(source, R.id.clientNumberLabel, "field 'clientNumberLabel'", TextView.class);
    // Here an EditText receives a click handler, so a tap on it calls onClickStart as well as
    // whatever default behaviour the EditText has.
    view = Utils.findRequiredView(source, R.id.start, "field 'start' and method 'onClickStart'");
    target.start = Utils.castView(view, R.id.start, "field 'start'", EditText.class);
    startView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStart();
      }
    });
    view = Utils.findRequiredView(source, R.id.client, "field 'client' and method 'onClickClient'");
    target.client = Utils.castView(view, R.id.client, "field 'client'", EditText.class);
    clientView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClient();
      }
    });
    target.clientName = Utils.findRequiredViewAsType(source, R.id.clientName, "field 'clientName'", EditText.class);
    target.clientNumber = Utils.findRequiredViewAsType(source, R.id.clientNumber, "field 'clientNumber'", EditText.class);
    target.location = Utils.findRequiredViewAsType(source, R.id.location, "field 'location'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.service, "field 'service' and method 'onClickService'");
    target.service = Utils.castView(view, R.id.service, "field 'service'", EditText.class);
    serviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickService();
      }
    });
    target.cost = Utils.findRequiredViewAsType(source, R.id.cost, "field 'cost'", EditText.class);
    target.notes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notes'", EditText.class);
    target.startBox = Utils.findRequiredViewAsType(source, R.id.start_box, "field 'startBox'", LinearLayout.class);
    target.clientBox = Utils.findRequiredViewAsType(source, R.id.client_box, "field 'clientBox'", LinearLayout.class);
    target.locationBox = Utils.findRequiredViewAsType(source, R.id.location_box, "field 'locationBox'", LinearLayout.class);
    target.serviceBox = Utils.findRequiredViewAsType(source, R.id.service_box, "field 'serviceBox'", LinearLayout.class);
    target.costBox = Utils.findRequiredViewAsType(source, R.id.cost_box, "field 'costBox'", LinearLayout.class);
    target.durationBox = Utils.findRequiredViewAsType(source, R.id.duration_box, "field 'durationBox'", LinearLayout.class);
    target.blockBox = Utils.findRequiredViewAsType(source, R.id.block_box, "field 'blockBox'", LinearLayout.class);
    // The add and subtract buttons are bound the same way, each to its own handler; what they
    // change is decided in the fragment's onClickAdd and onClickSubtract.
    view = Utils.findRequiredView(source, R.id.add, "field 'add' and method 'onClickAdd'");
    target.add = Utils.castView(view, R.id.add, "field 'add'", Button.class);
    addView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAdd();
      }
    });
    view = Utils.findRequiredView(source, R.id.subtract, "field 'subtract' and method 'onClickSubtract'");
    target.subtract = Utils.castView(view, R.id.subtract, "field 'subtract'", Button.class);
    subtractView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSubtract();
      }
    });
    target.duration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'duration'", TextView.class);
    view = Utils.findRequiredView(source, R.id.book, "field 'book' and method 'onClickBook'");
    target.book = Utils.castView(view, R.id.book, "field 'book'", Button.class);
    bookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBook();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_start, "field 'dayStart' and method 'onClickDayStart'");
    target.dayStart = Utils.castView(view, R.id.day_start, "field 'dayStart'", EditText.class);
    dayStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDayStart();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_end, "field 'dayEnd' and method 'onClickDayEnd'");
    target.dayEnd = Utils.castView(view, R.id.day_end, "field 'dayEnd'", EditText.class);
    dayEndView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDayEnd();
      }
    });
    view = Utils.findRequiredView(source, R.id.hour_start, "field 'hourStart' and method 'onClickHourStart'");
    target.hourStart = Utils.castView(view, R.id.hour_start, "field 'hourStart'", EditText.class);
    hourStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHourStart();
      }
    });
    view = Utils.findRequiredView(source, R.id.hour_end, "field 'hourEnd' and method 'onClickHourEnd'");
    target.hourEnd = Utils.castView(view, R.id.hour_end, "field 'hourEnd'", EditText.class);
    hourEndView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHourEnd();
      }
    });
    // allDay is bound without a listener, so any reaction to toggling it must be set up by the
    // fragment itself.
    target.allDay = Utils.findRequiredViewAsType(source, R.id.all_day, "field 'allDay'", CheckBox.class);
    target.hourBox = Utils.findRequiredViewAsType(source, R.id.hour_box, "field 'hourBox'", LinearLayout.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    // The resource id is locationBtn but the field and handler are addressBtn; error messages use
    // the field name, so a missing locationBtn reports as 'addressBtn'.
    view = Utils.findRequiredView(source, R.id.locationBtn, "field 'addressBtn' and method 'onClickAddressBtn'");
    target.addressBtn = Utils.castView(view, R.id.locationBtn, "field 'addressBtn'", Button.class);
    addressBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAddressBtn();
      }
    });
    target.notes_title = Utils.findRequiredViewAsType(source, R.id.notes_title, "field 'notes_title'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scrollView'", ScrollView.class);
    // Bound with findRequiredView and no cast, so any widget type with this id is accepted and the
    // fragment sees it only as a View.
    target.bookBox = Utils.findRequiredView(source, R.id.book_box, "field 'bookBox'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentProfessionalBooking target = this.target;
    // A second call, or a call after an earlier unbind(), throws here before anything is changed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the rest of teardown so the binding is marked finished even if a later step
    // throws.
    this.target = null;

    // Nulling each field drops the fragment's references to the old layout; code in the fragment
    // that reads these fields after unbind() gets null and fails on first use.
    target.switch_box = null;
    target.payment_box = null;
    target.clientTab = null;
    target.personalTab = null;
    target.startTimeLabel = null;
    target.clientLabel = null;
    target.clientNameLabel = null;
    target.clientNumberLabel = null;
    target.start = null;
    target.client = null;
    target.clientName = null;
    target.clientNumber = null;
    target.location = null;
    target.service = null;
    target.cost = null;
    target.notes = null;
    target.startBox = null;
    target.clientBox = null;
    target.locationBox = null;
    target.serviceBox = null;
    target.costBox = null;
    target.durationBox = null;
    target.blockBox = null;
    target.add = null;
    target.subtract = null;
    target.duration = null;
    target.book = null;
    target.dayStart = null;
    target.dayEnd = null;
    target.hourStart = null;
    target.hourEnd = null;
    target.allDay = null;
    target.hourBox = null;
    target.progress = null;
    target.addressBtn = null;
    target.notes_title = null;
    target.scrollView = null;
    target.bookBox = null;

    // Each listener holds the fragment through its captured target, so removing it both stops late
    // clicks from reaching a fragment whose fields are already null and lets the fragment be
    // released by the views.
    clientTabView.setOnClickListener(null);
    clientTabView = null;
    personalTabView.setOnClickListener(null);
    personalTabView = null;
    startView.setOnClickListener(null);
    startView = null;
    clientView.setOnClickListener(null);
    clientView = null;
    serviceView.setOnClickListener(null);
    serviceView = null;
    addView.setOnClickListener(null);
    addView = null;
    subtractView.setOnClickListener(null);
    subtractView = null;
    bookView.setOnClickListener(null);
    bookView = null;
    dayStartView.setOnClickListener(null);
    dayStartView = null;
    dayEndView.setOnClickListener(null);
    dayEndView = null;
    hourStartView.setOnClickListener(null);
    hourStartView = null;
    hourEndView.setOnClickListener(null);
    hourEndView = null;
    addressBtnView.setOnClickListener(null);
    addressBtnView = null;
  }
}
