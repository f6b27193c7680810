/*
 * Fills the view fields of a DiscoveryWorksExpandedListAdapter.ViewHolder from an inflated item
 * view and later clears them. The constructor looks up each field by resource id inside the given
 * source view, and unbind nulls the same fields. The holder kept in target is the state both
 * share, so unbind can succeed only once after construction.
 */
package com.priviro.services.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priviro.services.R;
import com.priviro.services.view.FontText;
import com.priviro.services.view.SquareImageView;

public class DiscoveryWorksExpandedListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind; null means the bindings were already cleared.
   */
  private DiscoveryWorksExpandedListAdapter.ViewHolder target;

  @UiThread
  public DiscoveryWorksExpandedListAdapter$ViewHolder_ViewBinding(DiscoveryWorksExpandedListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each required lookup fails with an error naming the field when the id is absent from source
    // or the view has another type, so a layout missing any of these ids cannot yield a half-bound
    // holder.
    target.message = Utils.findRequiredViewAsType(source, R.id.imgv_discovery_works_item_message, "field 'message'", ImageView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.textv_discovery_works_username, "field 'username'", FontText.class);
    target.itemImage = Utils.findRequiredViewAsType(source, R.id.imgv_discovery_works_item, "field 'itemImage'", SquareImageView.class);
    target.favorite = Utils.findRequiredViewAsType(source, R.id.imgv_discovery_works_item_favorite, "field 'favorite'", ImageView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.textv_discovery_works_item_description, "field 'description'", FontText.class);
    target.more = Utils.findRequiredViewAsType(source, R.id.btn_discovery_works_item_description_more, "field 'more'", ImageButton.class);
    target.likes = Utils.findRequiredViewAsType(source, R.id.textv_discovery_works_item_notes, "field 'likes'", FontText.class);
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.imgv_discovery_works_image, "field 'profileImage'", ImageView.class);
    target.professionalDetails = Utils.findRequiredViewAsType(source, R.id.rl_discovery_works_artist, "field 'professionalDetails'", RelativeLayout.class);
    // The only lookup without a type argument, since the holder declares this field as a plain
    // View.
    target.dropdownAnchor = Utils.findRequiredView(source, R.id.dropdownAnchor, "field 'dropdownAnchor'");
    target.proLocation = Utils.findRequiredViewAsType(source, R.id.textv_discovery_works_pro_location, "field 'proLocation'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscoveryWorksExpandedListAdapter.ViewHolder target = this.target;
    // A second call throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binding no longer holds the holder while its views are
    // released.
    this.target = null;

    target.message = null;
    target.username = null;
    target.itemImage = null;
    target.favorite = null;
    target.description = null;
    target.more = null;
    target.likes = null;
    target.profileImage = null;
    target.professionalDetails = null;
    target.dropdownAnchor = null;
    target.proLocation = null;
  }
}
