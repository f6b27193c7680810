/*
 * Looks up the checkbox and label of a CheckboxViewHolder by id and assigns them to its fields;
 * unbind clears those fields again.
 */
package com.priviro.services.home.customer.recentlybooked.filter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priviro.services.R;
import com.priviro.services.view.FontText;

public class CheckboxViewHolder_ViewBinding implements Unbinder {
  private CheckboxViewHolder target;

  @UiThread
  public CheckboxViewHolder_ViewBinding(CheckboxViewHolder target, View source) {
    this.target = target;

    // Throws if the view is absent or is not of the given class, and names the field in the
    // message.
    target.box = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'box'", CheckBox.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", FontText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CheckboxViewHolder target = this.target;
    // A second call fails here, because the first call nulled the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.box = null;
    target.text = null;
  }
}
