/*
 * Connects the fragment's four annotated view fields to views in its inflated layout. The
 * constructor looks each one up by id and casts it, failing if a view is missing or has another
 * type, and unbind clears those fields. ButterKnife.bind in the fragment's onCreateView creates
 * this object.
 */
package com.priviro.services.home.artist.home.offer.create;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class FragmentProfessionalCollectionsList_ViewBinding implements Unbinder {
  private FragmentProfessionalCollectionsList target;

  @UiThread
  public FragmentProfessionalCollectionsList_ViewBinding(FragmentProfessionalCollectionsList target,
      View source) {
    this.target = target;

    // Each lookup names its field in the message, so a missing view reports which binding failed.
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.layout_conatiner, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.collectionsView = Utils.findRequiredViewAsType(source, R.id.rcv_create_offer_collections, "field 'collectionsView'", RecyclerView.class);
    target.tagCollectionButton = Utils.findRequiredViewAsType(source, R.id.tag_collection_button, "field 'tagCollectionButton'", Button.class);
    target.selectedCollections = Utils.findRequiredViewAsType(source, R.id.title, "field 'selectedCollections'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentProfessionalCollectionsList target = this.target;
    // A second unbind is rejected because the target reference was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coordinatorLayout = null;
    target.collectionsView = null;
    target.tagCollectionButton = null;
    target.selectedCollections = null;
  }
}
