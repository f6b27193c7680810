/*
 * Connects each @BindView field of DealArtistInfoViewHolder to its view in the row, and
 * disconnects them again. ButterKnife.bind in the holder's constructor finds this class by the
 * holder's name plus _ViewBinding. The constructor assigns every field directly, so those fields
 * cannot be private, and unbind walks the same list. Adding, renaming or removing a bound field in
 * the holder needs a matching line in both methods.
 */
package com.priviro.services.home.customer.offers.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class DealArtistInfoViewHolder_ViewBinding implements Unbinder {
    /**
     * The holder being bound; null after unbind, which is how a second unbind is detected.
     */
    private DealArtistInfoViewHolder target;

    /**
     * Must run on the UI thread. Each lookup searches source by id and casts the view to the
     * field's type. ButterKnife's Utils throws IllegalStateException naming the quoted field when
     * a required view is missing, so a layout lacking any of these ids fails here at construction.
     */
    @UiThread
    public DealArtistInfoViewHolder_ViewBinding(DealArtistInfoViewHolder target, View source) {
        this.target = target;

        target.artistImage = Utils.findRequiredViewAsType(source, R.id.artist_image, "field 'artistImage'", ImageView.class);
        target.username = Utils.findRequiredViewAsType(source, R.id.artist_username, "field 'username'", TextView.class);
        target.location = Utils.findRequiredViewAsType(source, R.id.artist_location, "field 'location'", TextView.class);
        target.map = Utils.findRequiredViewAsType(source, R.id.fl_pro_profile_info_map, "field 'map'", FrameLayout.class);
        target.bgImage = Utils.findRequiredViewAsType(source, R.id.imgv_pro_info_bg, "field 'bgImage'", ImageView.class);
        target.bgScrim = Utils.findRequiredViewAsType(source, R.id.imgv_pro_info_bg_scrim, "field 'bgScrim'", ImageView.class);
        target.rightArrow = Utils.findRequiredViewAsType(source, R.id.imgv_pro_info_right, "field 'rightArrow'", ImageView.class);
        target.address = Utils.findRequiredViewAsType(source, R.id.textv_pro_info_desc, "field 'address'", TextView.class);
        target.artistAbout = Utils.findRequiredViewAsType(source, R.id.artist_about, "field 'artistAbout'", TextView.class);
        target.verticalPhotosContainer = Utils.findRequiredViewAsType(source, R.id.vertical_photos_container, "field 'verticalPhotosContainer'", LinearLayout.class);
        target.imageOneHorizontal = Utils.findRequiredViewAsType(source, R.id.image_one_horizontal, "field 'imageOneHorizontal'", ImageView.class);
        target.imageTwoHorizontal = Utils.findRequiredViewAsType(source, R.id.image_two_horizontal, "field 'imageTwoHorizontal'", ImageView.class);
        target.imageThreeHorizontal = Utils.findRequiredViewAsType(source, R.id.image_three_horizontal, "field 'imageThreeHorizontal'", ImageView.class);
        target.imageFourHorizontal = Utils.findRequiredViewAsType(source, R.id.image_four_horizontal, "field 'imageFourHorizontal'", ImageView.class);
        target.verticalHorizontalPhotoContainer = Utils.findRequiredViewAsType(source, R.id.vertical_horizontal_photo_container, "field 'verticalHorizontalPhotoContainer'", RelativeLayout.class);
        target.horizontalPhotoContainer = Utils.findRequiredViewAsType(source, R.id.horizontal_photo_container, "field 'horizontalPhotoContainer'", LinearLayout.class);
        target.singleImageOne = Utils.findRequiredViewAsType(source, R.id.single_image_one, "field 'singleImageOne'", ImageView.class);
        target.squareImageOne = Utils.findRequiredViewAsType(source, R.id.square_image_one, "field 'squareImageOne'", ImageView.class);
        target.squareImageTwo = Utils.findRequiredViewAsType(source, R.id.square_image_two, "field 'squareImageTwo'", ImageView.class);
        target.squareImageThree = Utils.findRequiredViewAsType(source, R.id.square_image_three, "field 'squareImageThree'", ImageView.class);
        target.photoMoreContainer = Utils.findRequiredViewAsType(source, R.id.photo_more_container, "field 'photoMoreContainer'", RelativeLayout.class);
        target.photoMoreNumber = Utils.findRequiredViewAsType(source, R.id.photo_more_number, "field 'photoMoreNumber'", TextView.class);
        target.photoMoreText = Utils.findRequiredViewAsType(source, R.id.photo_more_text, "field 'photoMoreText'", TextView.class);
        target.housecallInfocontainer = Utils.findRequiredViewAsType(source, R.id.housecall_info_container, "field 'housecallInfocontainer'", LinearLayout.class);
        target.housecallPrice = Utils.findRequiredViewAsType(source, R.id.housecall_price, "field 'housecallPrice'", TextView.class);
        // artistBar is declared as a plain View, so the untyped lookup suffices and no cast is
        // made.
        target.artistBar = Utils.findRequiredView(source, R.id.artist_bar, "field 'artistBar'");
    }

    /**
     * Subclasses that override this must call it, and it may run only once per binding.
     */
    @Override
    @CallSuper
    public void unbind() {
        DealArtistInfoViewHolder target = this.target;
        // A second call finds target already null and throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the reference first makes any later call fail the check above.
        this.target = null;

        // Nulling every field releases the views; a bind of the holder after this point would
        // dereference these null fields.
        target.artistImage = null;
        target.username = null;
        target.location = null;
        target.map = null;
        target.bgImage = null;
        target.bgScrim = null;
        target.rightArrow = null;
        target.address = null;
        target.artistAbout = null;
        target.verticalPhotosContainer = null;
        target.imageOneHorizontal = null;
        target.imageTwoHorizontal = null;
        target.imageThreeHorizontal = null;
        target.imageFourHorizontal = null;
        target.verticalHorizontalPhotoContainer = null;
        target.horizontalPhotoContainer = null;
        target.singleImageOne = null;
        target.squareImageOne = null;
        target.squareImageTwo = null;
        target.squareImageThree = null;
        target.photoMoreContainer = null;
        target.photoMoreNumber = null;
        target.photoMoreText = null;
        target.housecallInfocontainer = null;
        target.housecallPrice = null;
        target.artistBar = null;
    }
}
