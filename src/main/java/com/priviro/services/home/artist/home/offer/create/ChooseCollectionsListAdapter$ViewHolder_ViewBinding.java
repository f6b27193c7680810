/*
 * Binds a ChooseCollectionsListAdapter.ViewHolder's checkbox and image fields to the views with
 * those ids in its row, and clears them on unbind.
 */
package com.priviro.services.home.artist.home.offer.create;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class ChooseCollectionsListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ChooseCollectionsListAdapter.ViewHolder target;

  @UiThread
  public ChooseCollectionsListAdapter$ViewHolder_ViewBinding(ChooseCollectionsListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // A missing view with this id, or one of another type, throws here; the quoted field name
    // appears in that error.
    target.collectionCheck = Utils.findRequiredViewAsType(source, R.id.cb_collection, "field 'collectionCheck'", CheckBox.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.img_collection, "field 'image'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseCollectionsListAdapter.ViewHolder target = this.target;
    // unbind can run only once, because target is cleared and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.collectionCheck = null;
    target.image = null;
  }
}
