/*
 * Callback for reporting that a parcelable item's checkbox was checked or unchecked.
 */
package com.priviro.services.Interfaces;

import android.os.Parcelable;

public interface CheckboxHandler {

    void onCheck(Parcelable item, boolean isChecked);
}
