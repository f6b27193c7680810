/*
 * A checkbox row holder that keeps all the binding and toggling of its parent but uses the
 * btn_check_all drawable for the box.
 */
package com.priviro.services.home.customer.recentlybooked.filter;

import android.view.ViewGroup;

import com.priviro.services.R;

public class CheckboxAllViewHolder extends CheckboxViewHolder {

    public CheckboxAllViewHolder(ViewGroup parent) {
        super(parent);
        box.setButtonDrawable(R.drawable.btn_check_all);
    }
}
