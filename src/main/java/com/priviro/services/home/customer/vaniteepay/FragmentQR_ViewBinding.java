/*
 * Connects FragmentQR's annotated fields and click handlers to the inflated layout and undoes that
 * on unbind. The constructor looks up each required view by id, casts it to the field's type and
 * stores it on the target. For the four buttons it also attaches a debounced listener that calls
 * the matching FragmentQR method. The button views are kept in fields so unbind can remove their
 * listeners.
 */
package com.priviro.services.home.customer.vaniteepay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class FragmentQR_ViewBinding implements Unbinder {
  private FragmentQR target;

  private View flashView;
  private View cameraView;
  private View historyView;
  private View searchView;

  @UiThread
  public FragmentQR_ViewBinding(final FragmentQR target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is missing from the layout, and its message names the field
    // and method that needed it.
    view = Utils.findRequiredView(source, R.id.flash, "field 'btnFlash' and method 'onClickFlash'");
    target.btnFlash = Utils.castView(view, R.id.flash, "field 'btnFlash'", Button.class);
    flashView = view;
    // DebouncingOnClickListener keeps clicks that arrive in quick succession from each running the
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFlash();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera, "field 'btnCamera' and method 'onClickCamera'");
    target.btnCamera = Utils.castView(view, R.id.camera, "field 'btnCamera'", Button.class);
    cameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.history, "field 'btnHistory' and method 'onClickHistory'");
    target.btnHistory = Utils.castView(view, R.id.history, "field 'btnHistory'", Button.class);
    historyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHistory();
      }
    });
    view = Utils.findRequiredView(source, R.id.search, "field 'btnSearch' and method 'onClickSearch'");
    target.btnSearch = Utils.castView(view, R.id.search, "field 'btnSearch'", Button.class);
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearch();
      }
    });
    // These three text views have no click handler, so they are only looked up and cast.
    target.desc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'desc'", TextView.class);
    target.descAlt = Utils.findRequiredViewAsType(source, R.id.desc_alt, "field 'descAlt'", TextView.class);
    target.assistArrow = Utils.findRequiredViewAsType(source, R.id.assist_arrow, "field 'assistArrow'", TextView.class);
  }

  /**
   * unbind may run only once; a second call throws because target is already null. It clears every
   * bound field and listener so the fragment no longer holds the views.
   */
  @Override
  @CallSuper
  public void unbind() {
    FragmentQR target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnFlash = null;
    target.btnCamera = null;
    target.btnHistory = null;
    target.btnSearch = null;
    target.desc = null;
    target.descAlt = null;
    target.assistArrow = null;

    flashView.setOnClickListener(null);
    flashView = null;
    cameraView.setOnClickListener(null);
    cameraView = null;
    historyView.setOnClickListener(null);
    historyView = null;
    searchView.setOnClickListener(null);
    searchView = null;
  }
}
