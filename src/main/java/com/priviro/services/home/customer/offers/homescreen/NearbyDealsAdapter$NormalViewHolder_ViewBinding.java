/*
 * Assigns the six card views of NearbyDealsAdapter.NormalViewHolder from the card's root view, and
 * clears them on unbind. NearbyDealsAdapter reads dealImage and originalPrice directly in
 * onBindViewHolder, so these assignments must be in place before a normal card is bound.
 */
package com.priviro.services.home.customer.offers.homescreen;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class NearbyDealsAdapter$NormalViewHolder_ViewBinding implements Unbinder {
  private NearbyDealsAdapter.NormalViewHolder target;

  @UiThread
  public NearbyDealsAdapter$NormalViewHolder_ViewBinding(NearbyDealsAdapter.NormalViewHolder target,
      View source) {
    this.target = target;

    target.dealImage = Utils.findRequiredViewAsType(source, R.id.deal_image, "field 'dealImage'", ImageView.class);
    target.originalPrice = Utils.findRequiredViewAsType(source, R.id.original_price, "field 'originalPrice'", TextView.class);
    target.dealTitle = Utils.findRequiredViewAsType(source, R.id.deal_title, "field 'dealTitle'", TextView.class);
    // The username and location fields come from the artist_username and artist_location ids, not
    // from ids that match the field names.
    target.username = Utils.findRequiredViewAsType(source, R.id.artist_username, "field 'username'", TextView.class);
    target.location = Utils.findRequiredViewAsType(source, R.id.artist_location, "field 'location'", TextView.class);
    target.discountedPrice = Utils.findRequiredViewAsType(source, R.id.discounted_price, "field 'discountedPrice'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NearbyDealsAdapter.NormalViewHolder target = this.target;
    // Calling unbind a second time throws IllegalStateException, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dealImage = null;
    target.originalPrice = null;
    target.dealTitle = null;
    target.username = null;
    target.location = null;
    target.discountedPrice = null;
  }
}
