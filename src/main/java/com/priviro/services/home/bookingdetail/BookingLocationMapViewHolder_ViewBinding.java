/*
 * Connects a BookingLocationMapViewHolder to its inflated layout. The constructor finds five views
 * by id in source and stores each one in the holder's matching field, and unbind sets those fields
 * back to null. Each lookup uses findRequiredViewAsType, which throws when the id is missing or
 * the view has the wrong type, and puts the quoted field name in the error.
 */
package com.priviro.services.home.bookingdetail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class BookingLocationMapViewHolder_ViewBinding implements Unbinder {
  private BookingLocationMapViewHolder target;

  @UiThread public BookingLocationMapViewHolder_ViewBinding(BookingLocationMapViewHolder target,
      View source) {
    this.target = target;

    target.bgImage = Utils.findRequiredViewAsType(source, R.id.imgv_pro_info_bg, "field 'bgImage'",
        ImageView.class);
    target.bgScrim =
        Utils.findRequiredViewAsType(source, R.id.imgv_pro_info_bg_scrim, "field 'bgScrim'",
            ImageView.class);
    target.rightArrow =
        Utils.findRequiredViewAsType(source, R.id.imgv_pro_info_right, "field 'rightArrow'",
            ImageView.class);
    target.map = Utils.findRequiredViewAsType(source, R.id.fl_pro_profile_info_map, "field 'map'",
        FrameLayout.class);
    target.address =
        Utils.findRequiredViewAsType(source, R.id.textv_pro_info_desc, "field 'address'",
            TextView.class);
  }

  @CallSuper @Override public void unbind() {
    BookingLocationMapViewHolder target = this.target;
    // A binding can be unbound only once. this.target is nulled before the fields are cleared, so
    // a second call reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bgImage = null;
    target.bgScrim = null;
    target.rightArrow = null;
    target.map = null;
    target.address = null;
  }
}
