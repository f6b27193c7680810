/*
 * Binds the six view fields of FragmentSearchLocation from an inflated layout and sets them back
 * to null on unbind.
 */
package com.priviro.services.home.customer.search.filter.location;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priviro.services.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class FragmentSearchLocation_ViewBinding implements Unbinder {
    /**
     * Bound fragment; nulled on unbind, which marks the bindings as cleared.
     */
    private FragmentSearchLocation target;

    @UiThread
    public FragmentSearchLocation_ViewBinding(FragmentSearchLocation target, View source) {
        this.target = target;

        // Each lookup fails if its id is missing from source or the view has another type, so the
        // layout must contain all six ids.
        target.backImage = Utils.findRequiredViewAsType(source, R.id.back_image, "field 'backImage'", ImageView.class);
        target.searchLocation = Utils.findRequiredViewAsType(source, R.id.search_location_tv, "field 'searchLocation'", TextView.class);
        target.searchBox = Utils.findRequiredViewAsType(source, R.id.cv_search_location_maps, "field 'searchBox'", CardView.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", DiscreteSeekBar.class);
        target.distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distance'", TextView.class);
        target.applyButton = Utils.findRequiredViewAsType(source, R.id.apply_button, "field 'applyButton'", FloatingActionButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FragmentSearchLocation target = this.target;
        // A second unbind call fails here instead of silently passing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the fragment's references to the views; the fragment must not
        // use them afterwards.
        target.backImage = null;
        target.searchLocation = null;
        target.searchBox = null;
        target.seekBar = null;
        target.distance = null;
        target.applyButton = null;
    }
}
