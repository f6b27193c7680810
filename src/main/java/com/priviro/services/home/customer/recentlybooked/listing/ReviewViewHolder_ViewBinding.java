/*
 * Connects each @BindView field of ReviewViewHolder to its view in the item layout, and clears
 * them again. The constructor looks up every id under source. ButterKnife's Utils throws an
 * IllegalStateException naming the field when a view is missing or has the wrong type. unbind
 * nulls the same fields and drops the target reference, so it may run only once per binding.
 */
package com.priviro.services.home.customer.recentlybooked.listing;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priviro.services.R;
import com.priviro.services.view.FontText;

public class ReviewViewHolder_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; a null value marks the binding as cleared.
   */
  private ReviewViewHolder target;

  /**
   * Must run on the UI thread, with source holding every id listed below; ButterKnife.bind in the
   * ReviewViewHolder constructor is what creates it.
   */
  @UiThread
  public ReviewViewHolder_ViewBinding(ReviewViewHolder target, View source) {
    this.target = target;

    target.profileImg = Utils.findRequiredViewAsType(source, R.id.artist_image, "field 'profileImg'", ImageView.class);
    target.professionalUsername = Utils.findRequiredViewAsType(source, R.id.artist_username, "field 'professionalUsername'", TextView.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.professional_rating, "field 'ratingBar'", RatingBar.class);
    target.reviewDate = Utils.findRequiredViewAsType(source, R.id.review_date, "field 'reviewDate'", TextView.class);
    // Fields declared as plain View use findRequiredView, which does no type cast; imgBox, chevron
    // and reviewBox are looked up this way.
    target.imgBox = Utils.findRequiredView(source, R.id.works_show_box, "field 'imgBox'");
    target.artistWorkOne = Utils.findRequiredViewAsType(source, R.id.artist_work_one, "field 'artistWorkOne'", ImageView.class);
    target.artistWorkTwo = Utils.findRequiredViewAsType(source, R.id.artist_work_two, "field 'artistWorkTwo'", ImageView.class);
    target.artistWorkThree = Utils.findRequiredViewAsType(source, R.id.artist_work_three, "field 'artistWorkThree'", ImageView.class);
    target.artistWorkFour = Utils.findRequiredViewAsType(source, R.id.artist_work_four, "field 'artistWorkFour'", ImageView.class);
    target.blurryImage = Utils.findRequiredViewAsType(source, R.id.blurry_image, "field 'blurryImage'", ImageView.class);
    target.serviceTitle = Utils.findRequiredViewAsType(source, R.id.service_name, "field 'serviceTitle'", TextView.class);
    target.reviewText = Utils.findRequiredViewAsType(source, R.id.review_text, "field 'reviewText'", FontText.class);
    target.location = Utils.findRequiredViewAsType(source, R.id.location, "field 'location'", TextView.class);
    target.shareReviewReviewListing = Utils.findRequiredViewAsType(source, R.id.share_review_image_bottom, "field 'shareReviewReviewListing'", ImageView.class);
    target.chevron = Utils.findRequiredView(source, R.id.chevron, "field 'chevron'");
    target.reviewBox = Utils.findRequiredView(source, R.id.rl_review_box, "field 'reviewBox'");
    target.artistDetails = Utils.findRequiredViewAsType(source, R.id.rl_artist_details, "field 'artistDetails'", RelativeLayout.class);
    target.reviewPhotoContainer = Utils.findRequiredViewAsType(source, R.id.photo_container, "field 'reviewPhotoContainer'", LinearLayout.class);
  }

  /**
   * Subclasses that override unbind must call this version so the fields still get cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    ReviewViewHolder target = this.target;
    // A second call finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the holder's view fields are null, so onBind or onItemClick must not run on it
    // again without a new binding.
    target.profileImg = null;
    target.professionalUsername = null;
    target.ratingBar = null;
    target.reviewDate = null;
    target.imgBox = null;
    target.artistWorkOne = null;
    target.artistWorkTwo = null;
    target.artistWorkThree = null;
    target.artistWorkFour = null;
    target.blurryImage = null;
    target.serviceTitle = null;
    target.reviewText = null;
    target.location = null;
    target.shareReviewReviewListing = null;
    target.chevron = null;
    target.reviewBox = null;
    target.artistDetails = null;
    target.reviewPhotoContainer = null;
  }
}
