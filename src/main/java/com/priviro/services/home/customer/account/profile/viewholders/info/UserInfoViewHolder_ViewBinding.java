/*
 * Assigns each view field of UserInfoViewHolder by looking up its id in the source view and
 * casting it to the field's type; a missing or mistyped view raises an error that quotes the field
 * name. unbind nulls every field, and a second call to unbind throws.
 */
package com.priviro.services.home.customer.account.profile.viewholders.info;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class UserInfoViewHolder_ViewBinding implements Unbinder {

    private UserInfoViewHolder target;

    @UiThread
    public UserInfoViewHolder_ViewBinding( UserInfoViewHolder target, View source ) {

        // The target is kept only so unbind can later reach and clear its fields.
        this.target = target;

        target.edit = Utils.findRequiredViewAsType( source, R.id.edit, "field 'edit'", ImageView.class );
        target.name = Utils.findRequiredViewAsType( source, R.id.name, "field 'name'", TextView.class );
        target.profileImg = Utils.findRequiredViewAsType( source, R.id.user_image, "field 'profileImg'", ImageView.class );
        target.credits = Utils.findRequiredViewAsType( source, R.id.credit_points, "field 'credits'", TextView.class );
        target.creditsContainer = Utils.findRequiredViewAsType( source, R.id.credits_container, "field 'creditsContainer'", RelativeLayout.class );
        target.pointsConatiner = Utils.findRequiredViewAsType( source, R.id.points_container, "field 'pointsConatiner'", RelativeLayout.class );
        target.points = Utils.findRequiredViewAsType( source, R.id.points, "field 'points'", TextView.class );
        target.creditsPending = Utils.findRequiredViewAsType( source, R.id.credits_info, "field 'creditsPending'", TextView.class );
        target.pointsPending = Utils.findRequiredViewAsType( source, R.id.points_info, "field 'pointsPending'", TextView.class );
    }

    @Override
    @CallSuper
    public void unbind() {

        // Copying to a local and clearing target before nulling the fields makes any later unbind
        // hit the null check and throw instead of clearing twice.
        UserInfoViewHolder theTarget = target;
        if (theTarget == null) {
            throw new IllegalStateException( "Bindings already cleared." );
        }
        target = null;

        // Nulling the fields drops the holder's references to the views.
        theTarget.edit = null;
        theTarget.name = null;
        theTarget.profileImg = null;
        theTarget.credits = null;
        theTarget.creditsContainer = null;
        theTarget.pointsConatiner = null;
        theTarget.points = null;
        theTarget.creditsPending = null;
        theTarget.pointsPending = null;
    }
}
