/*
 * Assigns each view of a RecentlyBookedAdapter.ViewHolder from its item layout by id, and clears
 * all thirteen fields again on unbind. The overlay, infoText, topArtistBox and imageContainer
 * fields are plain View fields, so they are looked up without a type check.
 */
package com.priviro.services.home.customer.recentlybooked.homescreen;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class RecentlyBookedAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RecentlyBookedAdapter.ViewHolder target;

  @UiThread
  public RecentlyBookedAdapter$ViewHolder_ViewBinding(RecentlyBookedAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view is of another class, with the
    // field name in the message. A layout that lacks any of these views therefore fails at
    // binding.
    target.reviewImage = Utils.findRequiredViewAsType(source, R.id.review_image, "field 'reviewImage'", ImageView.class);
    target.serviceTitle = Utils.findRequiredViewAsType(source, R.id.service_title, "field 'serviceTitle'", TextView.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.review_rating, "field 'ratingBar'", RatingBar.class);
    target.reviewText = Utils.findRequiredViewAsType(source, R.id.review_text, "field 'reviewText'", TextView.class);
    target.artistImage = Utils.findRequiredViewAsType(source, R.id.artist_image, "field 'artistImage'", ImageView.class);
    target.artistUsername = Utils.findRequiredViewAsType(source, R.id.artist_username, "field 'artistUsername'", TextView.class);
    target.artistLocation = Utils.findRequiredViewAsType(source, R.id.artist_location, "field 'artistLocation'", TextView.class);
    target.overlay = Utils.findRequiredView(source, R.id.overlay, "field 'overlay'");
    target.seeMoreText = Utils.findRequiredViewAsType(source, R.id.see_more_text, "field 'seeMoreText'", TextView.class);
    target.infoText = Utils.findRequiredView(source, R.id.review_info_text_box, "field 'infoText'");
    target.topArtistBox = Utils.findRequiredView(source, R.id.top_artist_box, "field 'topArtistBox'");
    target.topArtistText = Utils.findRequiredViewAsType(source, R.id.top_artist_text, "field 'topArtistText'", TextView.class);
    target.imageContainer = Utils.findRequiredView(source, R.id.image_container, "field 'imageContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RecentlyBookedAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, because the first call nulls the target reference before it clears
    // the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.reviewImage = null;
    target.serviceTitle = null;
    target.ratingBar = null;
    target.reviewText = null;
    target.artistImage = null;
    target.artistUsername = null;
    target.artistLocation = null;
    target.overlay = null;
    target.seeMoreText = null;
    target.infoText = null;
    target.topArtistBox = null;
    target.topArtistText = null;
    target.imageContainer = null;
  }
}
