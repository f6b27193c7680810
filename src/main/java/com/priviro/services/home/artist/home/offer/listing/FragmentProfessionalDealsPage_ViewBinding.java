/*
 * Binds the views and click handlers of FragmentProfessionalDealsPage to its inflated layout and
 * later undoes that binding. The constructor looks up each view by id, fails if one is missing,
 * stores the views on the fragment's fields, and routes clicks on three views through
 * DebouncingOnClickListener to the fragment's handler methods. It keeps its own references to
 * those three views so unbind can detach their listeners.
 */
package com.priviro.services.home.artist.home.offer.listing;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;

/**
 * Created by ButterKnife.bind in the fragment's onCreateView; target stays set until unbind.
 */
public class FragmentProfessionalDealsPage_ViewBinding implements Unbinder {
    private FragmentProfessionalDealsPage target;

    private View addView;

    private View learnMoreView;

    private View emptyButtonView;

    @UiThread
    public FragmentProfessionalDealsPage_ViewBinding(final FragmentProfessionalDealsPage target,
                                                     View source) {
        this.target = target;

        View view;
        // findRequiredView throws with the given description if the id is not in source, so a
        // layout missing any of these views fails at bind time.
        view = Utils.findRequiredView(source, R.id.add, "field 'add' and method 'onAddClick'");
        target.add = view;
        addView = view;
        // The debouncing listener drops a click that follows another too quickly, so a double tap
        // runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddClick();
            }
        });
        target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", SwipeRefreshLayout.class);
        target.empty = Utils.findRequiredView(source, R.id.empty_box, "field 'empty'");
        target.recycler = Utils.findRequiredViewAsType(source, R.id.list, "field 'recycler'", RecyclerView.class);
        target.emptyText = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'emptyText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.learn_more, "method 'clickEmptyLearnMore'");
        learnMoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickEmptyLearnMore();
            }
        });
        view = Utils.findRequiredView(source, R.id.empty_button, "method 'clickEmptyCreate'");
        emptyButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickEmptyCreate();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        FragmentProfessionalDealsPage target = this.target;
        // A second unbind call throws, since target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.add = null;
        target.refresh = null;
        target.empty = null;
        target.recycler = null;
        target.emptyText = null;

        // Listeners are removed so the views no longer reference the fragment through them.
        addView.setOnClickListener(null);
        addView = null;
        learnMoreView.setOnClickListener(null);
        learnMoreView = null;
        emptyButtonView.setOnClickListener(null);
        emptyButtonView = null;
    }
}
