/*
 * Looks up the messages screen's views by id under a root view and stores them in fields of a
 * FragmentMessages instance, then routes debounced clicks on the book-now text to the fragment's
 * onClickBookNow. The constructor does every lookup at once. unbind reverses this by nulling each
 * field and detaching the listener. The binding's only state is the target and the clicked view,
 * so unbind works once after construction.
 */
package com.priviro.services.home.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;
import com.priviro.services.view.FontText;

public class FragmentMessages_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, where a null value means the bindings are already cleared.
     */
    private FragmentMessages target;

    /**
     * Kept so unbind can remove the click listener from this same view after the target's field
     * has been nulled.
     */
    private View bookNowTextView;

    @UiThread
    public FragmentMessages_ViewBinding(final FragmentMessages target, View source) {
        this.target = target;

        // Each required lookup fails when the id is missing under source, and the quoted text
        // names the field in the error.
        target.loading = Utils.findRequiredViewAsType(source, R.id.pgb_loading_messages, "field 'loading'", ProgressBar.class);
        target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", SwipeRefreshLayout.class);
        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", ListView.class);
        target.inputBox = Utils.findRequiredViewAsType(source, R.id.input_box, "field 'inputBox'", RelativeLayout.class);
        target.emptyView = Utils.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
        target.emptyText = Utils.findRequiredViewAsType(source, R.id.emptyText, "field 'emptyText'", FontText.class);
        target.bookNowContainer = Utils.findRequiredView(source, R.id.book_now_container, "field 'bookNowContainer'");
        // Fetched once as a plain View and then cast, so the field and the click listener share
        // the same instance.
        View view = Utils.findRequiredView(source, R.id.book_now_text, "field 'bookNowText' and method 'onClickBookNow'");
        target.bookNowText = Utils.castView(view, R.id.book_now_text, "field 'bookNowText'", FontText.class);

        bookNowTextView = view;
        // The debouncing listener ignores repeat clicks that arrive in quick succession, so
        // onClickBookNow is not fired twice by one double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickBookNow();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        FragmentMessages target = this.target;
        // A second call throws here, so unbind must be called exactly once per binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.loading = null;
        target.refresh = null;
        target.list = null;
        target.inputBox = null;
        target.emptyView = null;
        target.emptyText = null;
        target.bookNowContainer = null;
        target.bookNowText = null;

        // The anonymous listener holds the fragment, so it is detached here to release that
        // reference.
        bookNowTextView.setOnClickListener(null);
        bookNowTextView = null;
    }
}
