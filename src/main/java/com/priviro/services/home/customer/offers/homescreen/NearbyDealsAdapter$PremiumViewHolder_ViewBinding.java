/*
 * Assigns the single image view of NearbyDealsAdapter.PremiumViewHolder from the card's root view,
 * and clears it on unbind.
 */
package com.priviro.services.home.customer.offers.homescreen;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class NearbyDealsAdapter$PremiumViewHolder_ViewBinding implements Unbinder {
  private NearbyDealsAdapter.PremiumViewHolder target;

  @UiThread
  public NearbyDealsAdapter$PremiumViewHolder_ViewBinding(
      NearbyDealsAdapter.PremiumViewHolder target, View source) {
    this.target = target;

    // Uses the same deal_image id as the normal card, but stores it in premiumDealImage, which the
    // adapter fills from deal.image through Glide.
    target.premiumDealImage = Utils.findRequiredViewAsType(source, R.id.deal_image, "field 'premiumDealImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NearbyDealsAdapter.PremiumViewHolder target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.premiumDealImage = null;
  }
}
