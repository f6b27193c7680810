/*
 * Binds FragmentAllDeals' view fields from an inflated layout and routes toolbar clicks to the
 * fragment's onClickToolbar. unbind reverses every binding, and a binding can be unbound only
 * once.
 */
package com.priviro.services.home.customer.offers.listing;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class FragmentAllDeals_ViewBinding implements Unbinder {
    private FragmentAllDeals target;

    /**
     * Kept so unbind can still detach the click listener after the target's toolbar field has been
     * nulled.
     */
    private View toolbarView;

    @UiThread
    public FragmentAllDeals_ViewBinding(final FragmentAllDeals target, View source) {
        this.target = target;

        View view;
        // Throws if the id is missing or the view has another type, and names the field in the
        // message.
        target.dealsRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'dealsRecyclerView'", RecyclerView.class);
        target.categoryRecyclerView = Utils.findRequiredViewAsType(source, R.id.category_recycler_view, "field 'categoryRecyclerView'", RecyclerView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SwipeRefreshLayout.class);
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tb_home, "field 'toolbar' and method 'onClickToolbar'");
        target.toolbar = Utils.castView(view, R.id.tb_home, "field 'toolbar'", Toolbar.class);
        toolbarView = view;
        // The debouncing listener ignores rapid repeat clicks, so onClickToolbar is not fired
        // twice by a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickToolbar();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        FragmentAllDeals target = this.target;
        // target is nulled on the first call, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.dealsRecyclerView = null;
        target.categoryRecyclerView = null;
        target.refreshLayout = null;
        target.toolbarTitle = null;
        target.toolbar = null;

        // Clearing the listener drops the anonymous class's reference to the fragment.
        toolbarView.setOnClickListener(null);
        toolbarView = null;
    }
}
