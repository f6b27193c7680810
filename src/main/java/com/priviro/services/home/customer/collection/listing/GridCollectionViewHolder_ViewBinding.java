/*
 * Assigns the five view fields of a GridCollectionViewHolder from its item view, and clears them
 * again on unbind.
 */
package com.priviro.services.home.customer.collection.listing;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class GridCollectionViewHolder_ViewBinding implements Unbinder {
  private GridCollectionViewHolder target;

  @UiThread
  public GridCollectionViewHolder_ViewBinding(GridCollectionViewHolder target, View source) {
    this.target = target;

    // findRequiredView and findRequiredViewAsType fail with the quoted field description if the id
    // is missing or the view has the wrong type.
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.scrim = Utils.findRequiredView(source, R.id.scrim, "field 'scrim'");
    target.collectionName = Utils.findRequiredViewAsType(source, R.id.collection_name, "field 'collectionName'", TextView.class);
    target.offerCount = Utils.findRequiredViewAsType(source, R.id.offer_count, "field 'offerCount'", TextView.class);
    target.overlay = Utils.findRequiredView(source, R.id.overlay, "field 'overlay'");
  }

  @Override
  @CallSuper
  public void unbind() {
    GridCollectionViewHolder target = this.target;
    // Unbinding a second time throws, because the first call sets target to null before clearing
    // the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.scrim = null;
    target.collectionName = null;
    target.offerCount = null;
    target.overlay = null;
  }
}
