/*
 * Wires a FragmentProfessionalDealsOptions to the views of its inflated layout. The constructor
 * looks up each view by id in source, stores it in the matching target field, and attaches
 * debounced click listeners to the next button and the attach layout; those listeners call the
 * fragment's clickServiceDiscount and onAttachButtonClick. The binding keeps the target and both
 * clickable views so that unbind can later null every field and detach both listeners. The
 * fragment's view fields are usable only between construction and unbind, and unbind works only
 * once.
 */
package com.priviro.services.home.artist.home.offer.create;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class FragmentProfessionalDealsOptions_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; null here means the bindings were already cleared.
   */
  private FragmentProfessionalDealsOptions target;

  /**
   * Kept only so unbind can remove the click listener again.
   */
  private View nextView;

  private View attachButtonView;

  /**
   * Each required lookup fails immediately if the id is absent from source, so a layout missing
   * any of these views breaks binding rather than leaving a null field.
   */
  @UiThread
  public FragmentProfessionalDealsOptions_ViewBinding(final FragmentProfessionalDealsOptions target,
      View source) {
    this.target = target;

    View view;
    target.housecallContainer = Utils.findRequiredView(source, R.id.housecall_container, "field 'housecallContainer'");
    target.firstTimeContainer = Utils.findRequiredView(source, R.id.first_time_container, "field 'firstTimeContainer'");
    target.housecallCheckboxContainer = Utils.findRequiredView(source, R.id.housecall_checkbox_container, "field 'housecallCheckboxContainer'");
    target.firstTimeCheckboxContainer = Utils.findRequiredView(source, R.id.first_time_checkbox_container, "field 'firstTimeCheckboxContainer'");
    target.housecallCheckbox = Utils.findRequiredViewAsType(source, R.id.housecall_checkbox, "field 'housecallCheckbox'", CheckBox.class);
    target.firstTimeCheckbox = Utils.findRequiredViewAsType(source, R.id.first_time_checkbox, "field 'firstTimeCheckbox'", CheckBox.class);
    target.housecallProgress = Utils.findRequiredViewAsType(source, R.id.housecall_progress_bar, "field 'housecallProgress'", ProgressBar.class);
    target.services = Utils.findRequiredViewAsType(source, R.id.services, "field 'services'", TextInputEditText.class);
    target.addToCollectionBoxContainer = Utils.findRequiredViewAsType(source, R.id.add_to_collection_box, "field 'addToCollectionBoxContainer'", LinearLayout.class);
    target.textTagThisCollection = Utils.findRequiredViewAsType(source, R.id.add_to_collection, "field 'textTagThisCollection'", TextView.class);
    target.start = Utils.findRequiredViewAsType(source, R.id.start, "field 'start'", EditText.class);
    target.end = Utils.findRequiredViewAsType(source, R.id.end, "field 'end'", EditText.class);
    // Looked up once as a plain View, then cast to Button for the field, while the uncast view is
    // kept for unbind.
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'clickServiceDiscount'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", Button.class);
    nextView = view;
    // The debouncing listener ignores clicks that arrive in quick succession, so a double tap does
    // not start clickServiceDiscount twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickServiceDiscount();
      }
    });
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.attach_layout, "field 'attachButton' and method 'onAttachButtonClick'");
    // Stored as a plain View with no cast, so the attach layout may be any view type.
    target.attachButton = view;
    attachButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAttachButtonClick();
      }
    });
    target.photosView = Utils.findRequiredViewAsType(source, R.id.photos_view, "field 'photosView'", GridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentProfessionalDealsOptions target = this.target;
    // A second unbind throws instead of silently running again on a null target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.housecallContainer = null;
    target.firstTimeContainer = null;
    target.housecallCheckboxContainer = null;
    target.firstTimeCheckboxContainer = null;
    target.housecallCheckbox = null;
    target.firstTimeCheckbox = null;
    target.housecallProgress = null;
    target.services = null;
    target.addToCollectionBoxContainer = null;
    target.textTagThisCollection = null;
    target.start = null;
    target.end = null;
    target.next = null;
    target.progress = null;
    target.attachButton = null;
    target.photosView = null;

    // Both listeners capture target, so clearing them stops the views from keeping the fragment
    // reachable after unbind.
    nextView.setOnClickListener(null);
    nextView = null;
    attachButtonView.setOnClickListener(null);
    attachButtonView = null;
  }
}
