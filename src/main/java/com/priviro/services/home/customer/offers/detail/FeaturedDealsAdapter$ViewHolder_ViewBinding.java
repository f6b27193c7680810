/*
 * Links each field of FeaturedDealsAdapter.ViewHolder to a view in an inflated deal card and later
 * clears those links. The constructor looks up every view by its id under source and stores it,
 * cast to the field's type, in the matching field. unbind sets the same fields back to null and
 * forgets the target. It must be called at most once after construction, because a second call
 * finds no target and throws.
 */
package com.priviro.services.home.customer.offers.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class FeaturedDealsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled; null means unbind has already run.
   */
  private FeaturedDealsAdapter.ViewHolder target;

  @UiThread
  public FeaturedDealsAdapter$ViewHolder_ViewBinding(FeaturedDealsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The quoted field name goes into the error raised when the id is missing from the layout or
    // the view has a different type.
    target.dealImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'dealImage'", ImageView.class);
    target.saveTagContainer = Utils.findRequiredViewAsType(source, R.id.save_tag_container, "field 'saveTagContainer'", FrameLayout.class);
    target.savePrice = Utils.findRequiredViewAsType(source, R.id.save_price, "field 'savePrice'", TextView.class);
    target.topContainer = Utils.findRequiredViewAsType(source, R.id.top_container, "field 'topContainer'", LinearLayout.class);
    target.adContainer = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'adContainer'", LinearLayout.class);
    target.dealTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'dealTitle'", TextView.class);
    target.discountedPrice = Utils.findRequiredViewAsType(source, R.id.discounted_price, "field 'discountedPrice'", TextView.class);
    target.originalPrice = Utils.findRequiredViewAsType(source, R.id.original_price, "field 'originalPrice'", TextView.class);
    // The divider field is a plain View, so it is looked up without a type cast.
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.bottomContainer = Utils.findRequiredViewAsType(source, R.id.bottom_container, "field 'bottomContainer'", LinearLayout.class);
    target.artistImage = Utils.findRequiredViewAsType(source, R.id.pro_image, "field 'artistImage'", ImageView.class);
    target.artistName = Utils.findRequiredViewAsType(source, R.id.pro_name, "field 'artistName'", TextView.class);
    target.location = Utils.findRequiredViewAsType(source, R.id.pro_location, "field 'location'", TextView.class);
    target.topArtistBox = Utils.findRequiredViewAsType(source, R.id.top_artist_box, "field 'topArtistBox'", FrameLayout.class);
    target.topArtistText = Utils.findRequiredViewAsType(source, R.id.top_artist_text, "field 'topArtistText'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.endingSoonContainer = Utils.findRequiredViewAsType(source, R.id.ending_soon_container, "field 'endingSoonContainer'", FrameLayout.class);
    target.priceUnderContainer = Utils.findRequiredViewAsType(source, R.id.price_under_container, "field 'priceUnderContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy keeps the holder reachable for clearing its fields after this.target is set to
    // null.
    FeaturedDealsAdapter.ViewHolder target = this.target;
    // A second unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the holder's references to the card's views.
    target.dealImage = null;
    target.saveTagContainer = null;
    target.savePrice = null;
    target.topContainer = null;
    target.adContainer = null;
    target.dealTitle = null;
    target.discountedPrice = null;
    target.originalPrice = null;
    target.divider = null;
    target.bottomContainer = null;
    target.artistImage = null;
    target.artistName = null;
    target.location = null;
    target.topArtistBox = null;
    target.topArtistText = null;
    target.time = null;
    target.endingSoonContainer = null;
    target.priceUnderContainer = null;
  }
}
