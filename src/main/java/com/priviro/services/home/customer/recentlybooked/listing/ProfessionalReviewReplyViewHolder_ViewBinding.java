/*
 * Connects ProfessionalReviewReplyViewHolder to its layout. The constructor finds each annotated
 * view by id, casts it to the field's type and sends clicks on the "more" button to onClickMore.
 * unbind undoes all of this.
 */
package com.priviro.services.home.customer.recentlybooked.listing;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class ProfessionalReviewReplyViewHolder_ViewBinding implements Unbinder {
  private ProfessionalReviewReplyViewHolder target;

  private View view2131756279;

  @UiThread
  public ProfessionalReviewReplyViewHolder_ViewBinding(final ProfessionalReviewReplyViewHolder target,
      View source) {
    // Kept so unbind can clear the holder's fields; a null value afterwards marks the bindings as
    // cleared.
    this.target = target;

    View view;
    // Each lookup is required: a missing id or a wrong view type makes the ButterKnife helper
    // throw, naming the field in its message.
    target.artistImage = Utils.findRequiredViewAsType(source, R.id.artist_image, "field 'artistImage'", ImageView.class);
    target.artistUsername = Utils.findRequiredViewAsType(source, R.id.artist_username, "field 'artistUsername'", TextView.class);
    target.replyText = Utils.findRequiredViewAsType(source, R.id.reply_text, "field 'replyText'", TextView.class);
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    target.container = Utils.findRequiredView(source, R.id.ll_container, "field 'container'");
    view = Utils.findRequiredView(source, R.id.btn_description_more, "field 'more' and method 'onClickMore'");
    target.more = Utils.castView(view, R.id.btn_description_more, "field 'more'", ImageButton.class);
    // The button is also held here so unbind can remove its listener.
    view2131756279 = view;
    // The debouncing listener ignores further clicks until the main thread re-enables it, so a
    // quick double tap toggles the reply only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMore();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfessionalReviewReplyViewHolder target = this.target;
    // A second unbind throws instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.artistImage = null;
    target.artistUsername = null;
    target.replyText = null;
    target.line = null;
    target.container = null;
    target.more = null;

    // Removing the listener stops the button from calling into the holder after unbinding.
    view2131756279.setOnClickListener(null);
    view2131756279 = null;
  }
}
