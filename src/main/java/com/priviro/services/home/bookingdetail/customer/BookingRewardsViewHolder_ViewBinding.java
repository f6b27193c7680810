/*
 * Connects BookingRewardsViewHolder's fields to views found by id under a source view, and clears
 * them again. The constructor must run before the holder uses its fields, and unbind may run only
 * once.
 */
package com.priviro.services.home.bookingdetail.customer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class BookingRewardsViewHolder_ViewBinding implements Unbinder {
    /**
     * The holder being bound. unbind sets it to null, which is how a second unbind is detected.
     */
    private BookingRewardsViewHolder target;

    @UiThread
    public BookingRewardsViewHolder_ViewBinding(BookingRewardsViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from source, and the AsType variants also cast
        // to TextView, so the layout must contain all eight ids with matching types.
        target.creditsValue = Utils.findRequiredViewAsType(source, R.id.value, "field 'creditsValue'", TextView.class);
        target.gemsValue = Utils.findRequiredViewAsType(source, R.id.amount, "field 'gemsValue'", TextView.class);
        target.creditsText = Utils.findRequiredViewAsType(source, R.id.credits_tv, "field 'creditsText'", TextView.class);
        target.gemsText = Utils.findRequiredViewAsType(source, R.id.gems_tv, "field 'gemsText'", TextView.class);
        target.creditsContainer = Utils.findRequiredView(source, R.id.credits_container, "field 'creditsContainer'");
        target.linkPointsText = Utils.findRequiredViewAsType(source, R.id.link_points_tv, "field 'linkPointsText'", TextView.class);
        target.linkPoints = Utils.findRequiredViewAsType(source, R.id.link_points, "field 'linkPoints'", TextView.class);
        target.linkPointsContainer = Utils.findRequiredView(source, R.id.link_points_container, "field 'linkPointsContainer'");
    }

    @Override
    @CallSuper
    public void unbind() {
        BookingRewardsViewHolder target = this.target;
        // A null target means unbind already ran, so a repeated call throws instead of passing
        // silently.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.creditsValue = null;
        target.gemsValue = null;
        target.creditsText = null;
        target.gemsText = null;
        target.creditsContainer = null;
        target.linkPointsText = null;
        target.linkPoints = null;
        target.linkPointsContainer = null;
    }
}
