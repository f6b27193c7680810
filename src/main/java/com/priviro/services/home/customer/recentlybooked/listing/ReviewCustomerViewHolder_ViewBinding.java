/*
 * Connects ReviewCustomerViewHolder to its layout. The constructor finds each annotated view by id
 * and casts it where the field has a specific type. Clicks on the share and reply views go to
 * onClickShareReview and onClickReplyReview. unbind clears every field and both listeners.
 */
package com.priviro.services.home.customer.recentlybooked.listing;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class ReviewCustomerViewHolder_ViewBinding implements Unbinder {
  private ReviewCustomerViewHolder target;

  private View view2131755519;

  private View view2131755520;

  @UiThread
  public ReviewCustomerViewHolder_ViewBinding(final ReviewCustomerViewHolder target,
      View source) {
    // Kept for unbind; a null value afterwards marks the bindings as cleared.
    this.target = target;

    View view;
    // Every lookup is required, so a missing id or a wrong view type makes the ButterKnife helper
    // throw, naming the field in its message.
    target.customerImage = Utils.findRequiredViewAsType(source, R.id.customer_image, "field 'customerImage'", ImageView.class);
    target.customerUsername = Utils.findRequiredViewAsType(source, R.id.customer_username, "field 'customerUsername'", TextView.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.professional_rating, "field 'ratingBar'", RatingBar.class);
    target.reviewDate = Utils.findRequiredViewAsType(source, R.id.review_date, "field 'reviewDate'", TextView.class);
    target.serviceName = Utils.findRequiredViewAsType(source, R.id.service_name, "field 'serviceName'", TextView.class);
    target.reviewText = Utils.findRequiredViewAsType(source, R.id.review_text, "field 'reviewText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.share_review, "field 'shareReview' and method 'onClickShareReview'");
    target.shareReview = view;
    // The share and reply views are also held in their own fields so unbind can take their
    // listeners off.
    view2131755519 = view;
    // The debouncing listener ignores further clicks until the main thread re-enables it, so a
    // quick double tap starts only one share.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShareReview();
      }
    });
    view = Utils.findRequiredView(source, R.id.reply_review, "field 'replyReview' and method 'onClickReplyReview'");
    target.replyReview = view;
    view2131755520 = view;
    // The reply view gets the same debouncing, so a double tap runs onClickReplyReview once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickReplyReview();
      }
    });
    // The reply container is bound last and has no click handler; onClickReplyReview may later
    // change its id.
    target.fragmentContainer = Utils.findRequiredView(source, R.id.reply_review_fragment_container, "field 'fragmentContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ReviewCustomerViewHolder target = this.target;
    // Calling unbind twice throws instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customerImage = null;
    target.customerUsername = null;
    target.ratingBar = null;
    target.reviewDate = null;
    target.serviceName = null;
    target.reviewText = null;
    target.shareReview = null;
    target.replyReview = null;
    target.fragmentContainer = null;

    // Removing both listeners stops clicks from reaching the holder after unbinding.
    view2131755519.setOnClickListener(null);
    view2131755519 = null;
    view2131755520.setOnClickListener(null);
    view2131755520 = null;
  }
}
