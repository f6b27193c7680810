/*
 * Looks up the home screen's app bar, toolbar, bottom bar, scrim image and booking error banner
 * and stores them in fields of a HomeActivity, and routes debounced clicks on the banner to
 * onBookingErrorDisplayClick. The one-argument constructor searches the activity window's decor
 * view, so the layout must already be in the window or the required lookups fail. unbind clears
 * every field and the listener, and it throws if called again.
 */
package com.priviro.services.home.customer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;
import com.priviro.services.home.bottombar.HomeBottomBar;

public class HomeActivity_ViewBinding implements Unbinder {
    private HomeActivity target;

    /**
     * Kept so unbind can detach the listener after the target's field has been nulled.
     */
    private View bookingErrorDisplayView;

    @UiThread
    public HomeActivity_ViewBinding(HomeActivity target) {
        // Uses the window's decor view as the root, so all of the activity's content is searched.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HomeActivity_ViewBinding(final HomeActivity target, View source) {
        this.target = target;

        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.abl_home, "field 'appBarLayout'", AppBarLayout.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.tb_home, "field 'toolbar'", Toolbar.class);
        target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottomBar, "field 'bottomBar'", HomeBottomBar.class);
        target.scrim = Utils.findRequiredViewAsType(source, R.id.imgv_happiness_scrim, "field 'scrim'", ImageView.class);
        View view = Utils.findRequiredView(source, R.id.booking_error_display, "field 'bookingErrorDisplay' and method 'onBookingErrorDisplayClick'");
        // The same instance goes into the field and into this binding, because both the field and
        // the listener cleanup need it.
        target.bookingErrorDisplay = view;
        bookingErrorDisplayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBookingErrorDisplayClick();
            }
        });
        target.bookingErrorDisplayTitle = Utils.findRequiredViewAsType(source, R.id.booking_error_display_title, "field 'bookingErrorDisplayTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeActivity target = this.target;
        // A second unbind throws, so this binding must be unbound exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.appBarLayout = null;
        target.toolbar = null;
        target.bottomBar = null;
        target.scrim = null;
        target.bookingErrorDisplay = null;
        target.bookingErrorDisplayTitle = null;

        // The anonymous listener holds the activity, so removing it releases that reference.
        bookingErrorDisplayView.setOnClickListener(null);
        bookingErrorDisplayView = null;
    }
}
