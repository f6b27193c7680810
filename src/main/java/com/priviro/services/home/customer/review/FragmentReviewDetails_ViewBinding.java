/*
 * Connects FragmentReviewDetails's view fields to the views of an inflated layout and sends clicks
 * on the avatar and the profile button to the fragment's handlers. The constructor looks up each
 * view by id and fails on one that is missing or of the wrong type. unbind then clears the fields
 * and removes both listeners. It may run only once after the constructor, since a second call
 * throws.
 */
package com.priviro.services.home.customer.review;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class FragmentReviewDetails_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null here means the bindings were already cleared.
   */
  private FragmentReviewDetails target;

  /**
   * Kept so unbind can remove the avatar's listener after the proImage field is cleared.
   */
  private View proImageView;

  /**
   * The profile button has a handler but no field in the fragment, so this is the only reference
   * to it.
   */
  private View viewProfileButtonView;

  @UiThread
  public FragmentReviewDetails_ViewBinding(final FragmentReviewDetails target, View source) {
    this.target = target;

    View view;
    target.imgBox = Utils.findRequiredView(source, R.id.works_show_box, "field 'imgBox'");
    target.artistWorkOne = Utils.findRequiredViewAsType(source, R.id.artist_work_one, "field 'artistWorkOne'", ImageView.class);
    target.artistWorkTwo = Utils.findRequiredViewAsType(source, R.id.artist_work_two, "field 'artistWorkTwo'", ImageView.class);
    target.artistWorkThree = Utils.findRequiredViewAsType(source, R.id.artist_work_three, "field 'artistWorkThree'", ImageView.class);
    target.artistWorkFour = Utils.findRequiredViewAsType(source, R.id.artist_work_four, "field 'artistWorkFour'", ImageView.class);
    target.blurryImage = Utils.findRequiredViewAsType(source, R.id.blurry_image, "field 'blurryImage'", ImageView.class);
    target.reviewPhotoContainer = Utils.findRequiredViewAsType(source, R.id.photo_container, "field 'reviewPhotoContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.pro_image, "field 'proImage' and method 'onClickProImage'");
    // castView checks that the view is an ImageView for the typed field, while the listener stays
    // on the plain view.
    target.proImage = Utils.castView(view, R.id.pro_image, "field 'proImage'", ImageView.class);
    proImageView = view;
    // The debouncing listener drops a click that comes right after one it has handled, so a double
    // tap opens the profile once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickProImage();
      }
    });
    target.artistImage = Utils.findRequiredViewAsType(source, R.id.artist_image, "field 'artistImage'", ImageView.class);
    target.replyText = Utils.findRequiredViewAsType(source, R.id.reply_text, "field 'replyText'", TextView.class);
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    target.container = Utils.findRequiredView(source, R.id.ll_container, "field 'container'");
    // The lookup message names only the method, since no field receives this view.
    view = Utils.findRequiredView(source, R.id.view_profile_button, "method 'onClickViewProfile'");
    viewProfileButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewProfile();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so its fields can still be cleared after this.target is set to null.
    FragmentReviewDetails target = this.target;
    // A second unbind throws rather than repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgBox = null;
    target.artistWorkOne = null;
    target.artistWorkTwo = null;
    target.artistWorkThree = null;
    target.artistWorkFour = null;
    target.blurryImage = null;
    target.reviewPhotoContainer = null;
    target.proImage = null;
    target.artistImage = null;
    target.replyText = null;
    target.line = null;
    target.container = null;

    // Listeners are removed through the saved views, because the fragment fields no longer point
    // at them.
    proImageView.setOnClickListener(null);
    proImageView = null;
    viewProfileButtonView.setOnClickListener(null);
    viewProfileButtonView = null;
  }
}
