/*
 * Connects FragmentMandatoryReview's view fields to the views of an inflated layout and sends
 * clicks on three of them to the fragment's handlers. The constructor looks up each view by id and
 * fails if one is missing or has the wrong type, so the layout must contain all of them. Later,
 * unbind clears those fields and removes the listeners. It must run after the constructor and only
 * once.
 */
package com.priviro.services.home.customer.review;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class FragmentMandatoryReview_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; unbind sets it to null, which is how a second unbind is caught.
   */
  private FragmentMandatoryReview target;

  /**
   * The three clickable views are kept here so unbind can still reach them after the fragment's
   * own fields have been cleared.
   */
  private View attachLayoutView;

  private View submitButtonView;

  private View updateServicesView;

  @UiThread
  public FragmentMandatoryReview_ViewBinding(final FragmentMandatoryReview target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a click handler.
    View view;
    target.artistImage = Utils.findRequiredViewAsType(source, R.id.artist_image, "field 'artistImage'", ImageView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.rating_bar, "field 'ratingBar'", RatingBar.class);
    target.ratingText = Utils.findRequiredViewAsType(source, R.id.rating_text, "field 'ratingText'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.serviceTitle = Utils.findRequiredViewAsType(source, R.id.service_title, "field 'serviceTitle'", TextView.class);
    target.view = Utils.findRequiredView(source, R.id.review_container_layout, "field 'view'");
    target.reviewContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'reviewContent'", EditText.class);
    // The lookup message names the field and the handler, so a missing view is reported against
    // both uses.
    view = Utils.findRequiredView(source, R.id.attach_layout, "field 'attachButton' and method 'onAttachButtonClick'");
    target.attachButton = view;
    attachLayoutView = view;
    // A DebouncingOnClickListener drops a click that comes right after one it has handled, so a
    // quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAttachButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.submit_button, "field 'submit' and method 'onSubmitButtonClick'");
    // castView checks that the found view is a Button for the typed field, while the listener
    // below stays on the plain view.
    target.submit = Utils.castView(view, R.id.submit_button, "field 'submit'", Button.class);
    submitButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitButtonClick();
      }
    });
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.images_grid_view, "field 'gridView'", GridView.class);
    // Kept as a plain View with no type check, unlike the typed lookups around it.
    target.updateServicesBox = Utils.findRequiredView(source, R.id.update_services_box, "field 'updateServicesBox'");
    view = Utils.findRequiredView(source, R.id.update_services, "field 'updateServices' and method 'onClickUpdateServices'");
    target.updateServices = view;
    updateServicesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUpdateServices();
      }
    });
    target.updateServicesText = Utils.findRequiredViewAsType(source, R.id.services, "field 'updateServicesText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local before the field is cleared, so the fragment's fields can still be nulled
    // below.
    FragmentMandatoryReview target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.artistImage = null;
    target.textView = null;
    target.ratingBar = null;
    target.ratingText = null;
    target.date = null;
    target.time = null;
    target.serviceTitle = null;
    target.view = null;
    target.reviewContent = null;
    target.attachButton = null;
    target.submit = null;
    target.progress = null;
    target.gridView = null;
    target.updateServicesBox = null;
    target.updateServices = null;
    target.updateServicesText = null;

    // Listeners are removed through the views saved in the constructor, because the fragment
    // fields that held them are already null.
    attachLayoutView.setOnClickListener(null);
    attachLayoutView = null;
    submitButtonView.setOnClickListener(null);
    submitButtonView = null;
    updateServicesView.setOnClickListener(null);
    updateServicesView = null;
  }
}
