/*
 * Wires NtucBannerViewHolder's chevron field to its view by id, and clears it again on unbind.
 */
package com.priviro.services.home.customer.account.profile.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class NtucBannerViewHolder_ViewBinding implements Unbinder {
	private NtucBannerViewHolder target;

	@UiThread
	public NtucBannerViewHolder_ViewBinding(NtucBannerViewHolder target, View source) {
		this.target = target;

		target.chevron = Utils.findRequiredViewAsType(source, R.id.chevron, "field 'chevron'", ImageView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		NtucBannerViewHolder target = this.target;
		// The first unbind nulls target, so any later call throws; unbinding works only once.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.chevron = null;
	}
}
