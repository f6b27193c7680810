/*
 * Connects FragmentCheckVerifyMobileEmail's annotated fields and click handlers to the views of an
 * inflated layout, and later disconnects them. The constructor looks up each id in the source
 * view, casts the view to its declared type and assigns it to the fragment. It also attaches
 * DebouncingOnClickListeners that call goToUpdateEmail, gotoVerifyPhone and goToVerifyEmail. The
 * clickable views are kept in fields so that unbind can detach their listeners. unbind clears the
 * target reference first, so a second call throws.
 */
package com.priviro.services.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class FragmentCheckVerifyMobileEmail_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; null marks the binding as already released.
   */
  private FragmentCheckVerifyMobileEmail target;

  /**
   * Views holding click listeners, remembered only so unbind can remove those listeners.
   */
  private View changeEmailView;

  private View verifyPhoneBoxView;

  private View verifyEmailBoxView;

  @UiThread
  public FragmentCheckVerifyMobileEmail_ViewBinding(final FragmentCheckVerifyMobileEmail target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws with a message naming the field when the id is absent from the
    // layout, so the layout must contain every one of these ids.
    target.verifiedPhoneNext = Utils.findRequiredView(source, R.id.verify_phone_next, "field 'verifiedPhoneNext'");
    target.verifiedPhone = Utils.findRequiredView(source, R.id.verified_phone, "field 'verifiedPhone'");
    target.phoneNumber = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phoneNumber'", TextView.class);
    target.verifiedEmailNext = Utils.findRequiredView(source, R.id.verify_email_next, "field 'verifiedEmailNext'");
    target.verifiedEmail = Utils.findRequiredView(source, R.id.verified_email, "field 'verifiedEmail'");
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", TextView.class);
    // change_email is both a field and a click target, so it is found once, cast to TextView for
    // the field, and kept for its listener.
    view = Utils.findRequiredView(source, R.id.change_email, "field 'changeEmail' and method 'goToUpdateEmail'");
    target.changeEmail = Utils.castView(view, R.id.change_email, "field 'changeEmail'", TextView.class);
    changeEmailView = view;
    // DebouncingOnClickListener ignores repeated taps that arrive in quick succession, so one tap
    // calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToUpdateEmail();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    // The two box views have click handlers but no fields, so they are stored here for unbind and
    // not assigned to the fragment.
    view = Utils.findRequiredView(source, R.id.verify_phone_box, "method 'gotoVerifyPhone'");
    verifyPhoneBoxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoVerifyPhone();
      }
    });
    view = Utils.findRequiredView(source, R.id.verify_email_box, "method 'goToVerifyEmail'");
    verifyEmailBoxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToVerifyEmail();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentCheckVerifyMobileEmail target = this.target;
    // Clearing target before nulling the fields makes any repeated unbind fail with this
    // exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.verifiedPhoneNext = null;
    target.verifiedPhone = null;
    target.phoneNumber = null;
    target.verifiedEmailNext = null;
    target.verifiedEmail = null;
    target.email = null;
    target.changeEmail = null;
    target.progressBar = null;
    target.container = null;

    // The anonymous listeners capture the fragment, so removing them drops those references along
    // with the views.
    changeEmailView.setOnClickListener(null);
    changeEmailView = null;
    verifyPhoneBoxView.setOnClickListener(null);
    verifyPhoneBoxView = null;
    verifyEmailBoxView.setOnClickListener(null);
    verifyEmailBoxView = null;
  }
}
