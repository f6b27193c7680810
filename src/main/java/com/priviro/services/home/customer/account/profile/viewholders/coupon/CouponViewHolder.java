/*
 * Hosts the promo form row, where the user types a coupon code and redeems it. The row also relays
 * wallet and focus events over the default EventBus. While subscribed, a RedeemFormFocusEvent
 * focuses the code field, shows the keyboard and posts a scroll request. redeemCredits chains
 * three calls: an access check, a token fetch, then the redeemCoupon request. A successful reply
 * posts LoadCreditsEvent and shows a toast chosen by what the coupon granted.
 */
package com.priviro.services.home.customer.account.profile.viewholders.coupon;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.databinding.ItemPromoFormBinding;
import com.priviro.services.event.LoadCreditsEvent;
import com.priviro.services.event.ScrollToRedeemFormEvent;
import com.priviro.services.event.SendToWalletEvent;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.Coupon;
import com.priviro.services.model.DiscoveryItemAccount;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.HasAccessCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.RedeemFormFocusEvent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class CouponViewHolder extends BaseViewHolder<DiscoveryItemAccount> {

	@BindView(R.id.container)
	View container;

	@BindView(R.id.redeem_edit_txt)
	TextView		redeem;

	@BindView(R.id.redeem_button)
	Button			redeemBtn;

	@BindView(R.id.redeem_coupon_container)
	View 			redeemCouponContainer;

	private ItemPromoFormBinding binding;

	@Subscribe
	public void onEvent(RedeemFormFocusEvent event) {
		// A view that is not focusable in touch mode won't take focus while the screen is in touch
		// mode, so this must come before requestFocus.
		redeem.setFocusableInTouchMode(true);
		redeem.requestFocus();
		//show keyboard;

		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		// Posted after focus and the keyboard request, so the scroll handler runs with the form
		// already focused.
		EventBus.getDefault().post(new ScrollToRedeemFormEvent());
	}

	public CouponViewHolder(ViewGroup parent) {
		super(parent, R.layout.item_promo_form);
		ButterKnife.bind(this, itemView);
		// The listener sits on the parent, so registration follows the list's attachment rather
		// than this row's. The isRegistered check matters because EventBus throws when the same
		// subscriber registers twice.
		EventBus.getDefault().register(this);
		parent.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				if (!EventBus.getDefault().isRegistered(CouponViewHolder.this)) {
					EventBus.getDefault().register(CouponViewHolder.this);
				}
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				EventBus.getDefault().unregister(CouponViewHolder.this);
			}
		});

		binding = ItemPromoFormBinding.bind(itemView);

		redeem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The id check limits keyboard hiding to the code field losing focus, using that
				// field's window token.
				if (v.getId() == R.id.redeem_edit_txt && !hasFocus) {
					InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
	}

	@Override
	public void onBind(DiscoveryItemAccount item) {
		binding.setCoupon(item.coupon);
		// executePendingBindings applies the coupon now rather than on the next frame, so a
		// recycled row does not briefly show the previous coupon.
		binding.executePendingBindings();
	}

	@Override
	public void onItemClick(DiscoveryItemAccount item) {

	}
	
	@Override
	public void onItemLongClick(DiscoveryItemAccount item) {

	}

	@OnClick(R.id.container)
	public void onClickContainer() {
		EventBus.getDefault().post(new SendToWalletEvent(R.id.promo));
	}

	@OnClick(R.id.redeem_button)
	public void redeemCredits() {
		final String getCode = redeem.getText().toString().trim();

		// Whitespace-only input trims to empty and returns before any UI change or network call.
		if (Utility.isEmpty(getCode))
			return;

		redeem.clearFocus();
		// The field stays disabled while the request runs. The token failure, response and network
		// failure callbacks each set it back to enabled and focusable.
		redeem.setEnabled(false);

		VaniHashMap map = new VaniHashMap();
		map.put("code", getCode);

		// The cast requires the holder's context to be an Activity. When hasAccess reports false,
		// nothing further is done.
		AppSettings.hasAccess((Activity) context, new HasAccessCallback() {
			@Override
			public void done(boolean success) {
				if (success) {
					AppSettings.getAccessToken(new GetTokenCallback() {
						@Override
						public void success(String token) {
							AppSettings.closeKeyboard((Activity) context);
							HashMap map = new VaniHashMap();
							map.put("user_id", AppSettings.getCurrentUserId());
							map.put("access_token", token);
							map.put("code", getCode);

							RestClient.get().redeemCoupon(map).enqueue(new Callback<ResponseWrapper<Coupon>>() {
								@Override
								public void onResponse(Call<ResponseWrapper<Coupon>> call, Response<ResponseWrapper<Coupon>> response) {
									redeem.setEnabled(true);
									redeem.setFocusableInTouchMode(true);
									redeem.setFocusable(true);

									// A null response shows a generic error. A non-success
									// response or an empty body hands the response to
									// displayErrors so its error content is shown.
									if (!Utility.isEmpty(response)) {
										if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
											Coupon coupon = response.body().getData();

											try {
												redeem.setText("");
												// LoadCreditsEvent is posted before the message is
												// built, so credits still reload if building the
												// toast throws.
												EventBus.getDefault().post(new LoadCreditsEvent(coupon));

												// The first match wins: an alreadyRedeemed message,
												// then credits plus gems, then credits alone, then
												// gems alone. For example, creditsTotal 5 with
												// pointsTotal 0 gives the credits-only text. When
												// neither total is positive, the quoted campaign
												// name is shown.
												if (!Utility.isEmpty(coupon.alreadyRedeemed)) {
													Toast.makeText(context, coupon.alreadyRedeemed, Toast.LENGTH_LONG).show();
												} else if (coupon.creditsTotal > 0 && coupon.pointsTotal > 0) {
													String printText = coupon.creditsRemainingDisplay + " " + context.getString(R.string.credits).toLowerCase() +
															" " + context.getString(R.string.and) + " " + coupon.pointsRemainingDisplay + " " +
															context.getString(R.string.gems).toLowerCase() + " " + context.getString(R.string.have_been_added);
													Toast.makeText(context, printText, Toast.LENGTH_LONG).show();
												} else if (coupon.creditsTotal > 0) {
													Toast.makeText(context, coupon.creditsRemainingDisplay + " " + context.getString(R.string.credits) + " " +
															context.getString(R.string.have_been_added), Toast.LENGTH_LONG).show();
												} else if (coupon.pointsTotal > 0) {
													Toast.makeText(context, coupon.pointsRemainingDisplay + " " + context.getString(R.string.gems).toLowerCase() +
															" " + context.getString(R.string.have_been_added), Toast.LENGTH_LONG).show();
												} else {
													Toast.makeText(context, "\"" + coupon.campaign.name + "\" " + context.getString(R.string.has_been_added), Toast.LENGTH_LONG).show();
												}
											} catch (Exception e) {
												// Any exception while building the message, such as
												// a null coupon or campaign, becomes the generic
												// unknown_error toast.
												Toast.makeText(context, context.getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
											}
										} else {
											Utility.displayErrors(context, response, true);
										}
									} else
										Utility.displayErrors(context, null, true);
								}

								@Override
								public void onFailure(Call<ResponseWrapper<Coupon>> call, Throwable t) {
									redeem.setEnabled(true);
									redeem.setFocusableInTouchMode(true);
									redeem.setFocusable(true);

									if (!Utility.isEmpty(t)) {
										t.printStackTrace();
										Utility.displayErrors(context, null, t, false);
									}
								}
							});
						}

						@Override
						public void failure(String msg) {
							redeem.setEnabled(true);
							redeem.setFocusableInTouchMode(true);
							redeem.setFocusable(true);
							// A token failure only logs the message; the user sees no toast.
							Timber.d("Failed to get access token: " + msg);
						}
					});
				}
			}
		});
	}
}
