/*
 * Connects CouponViewHolder's four view fields to views found by id in the source view. Clicks on
 * the redeem button go to redeemCredits and clicks on the container go to onClickContainer. Both
 * clickable views are also kept in fields, so unbind can remove their listeners.
 */
package com.priviro.services.home.customer.account.profile.viewholders.coupon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priviro.services.R;

public class CouponViewHolder_ViewBinding implements Unbinder {
	private CouponViewHolder target;

	private View view2131755602;
	private View view2131755305;

	@UiThread
	public CouponViewHolder_ViewBinding(final CouponViewHolder target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.redeem_button, "field 'redeemBtn' and method 'redeemCredits'");
		target.redeemBtn = Utils.castView(view, R.id.redeem_button, "field 'redeemBtn'", Button.class);
		view2131755602 = view;
		// DebouncingOnClickListener is ButterKnife's listener that suppresses rapid repeat clicks
		// before calling doClick, so a quick double tap does not run redeemCredits twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.redeemCredits();
			}
		});
		target.redeem = Utils.findRequiredViewAsType(source, R.id.redeem_edit_txt, "field 'redeem'", TextView.class);
		target.redeemCouponContainer = Utils.findRequiredView(source, R.id.redeem_coupon_container, "field 'redeemCouponContainer'");
		view = Utils.findRequiredView(source, R.id.container, "field 'container' and method 'onClickContainer'");
		target.container = view;
		view2131755305 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClickContainer();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		CouponViewHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Clearing target first makes any second unbind throw. The stored views then get null
		// listeners, so they stop calling into the holder.
		this.target = null;

		target.redeemBtn = null;
		target.redeem = null;
		target.redeemCouponContainer = null;
		target.container = null;

		view2131755602.setOnClickListener(null);
		view2131755602 = null;
		view2131755305.setOnClickListener(null);
		view2131755305 = null;
	}
}
