/*
 * Shows a banner asking the user to verify their email and/or mobile number, with the text chosen
 * by which verification timestamps on item.account are empty. A tap opens WelcomeActivity with the
 * account's contact details and verification values. onBind stores the account in a field that
 * onItemClick reads later, so a tap uses the account from the most recent bind.
 */
package com.priviro.services.home.customer.account.profile.viewholders;

import android.content.Intent;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Account;
import com.priviro.services.model.DiscoveryItemAccount;
import com.priviro.services.util.Utility;

public class VerifyEmailMobileViewHolder extends BaseViewHolder<DiscoveryItemAccount> {
	private TextView bannerText;
	private Account account;

	public VerifyEmailMobileViewHolder(ViewGroup viewGroup) {
		super(viewGroup, R.layout.banner_verify_email_phone);
		bannerText = view.findViewById(R.id.banner_text);
	}

	@Override
	public void onBind(DiscoveryItemAccount item) {
		account = item.account;

		if (Utility.isEmpty(account.mobileNoVerifiedAt) && Utility.isEmpty(account.emailVerifiedAt)) {
			bannerText.setText(Html.fromHtml(context.getString(R.string.banner_verify_text)));
		} else if (Utility.isEmpty(account.mobileNoVerifiedAt)) {
			bannerText.setText(Html.fromHtml(context.getString(R.string.banner_verify_text_mobile_only)));
		} else {
			bannerText.setText(Html.fromHtml(context.getString(R.string.banner_verify_text_email_only)));
		}
	}

	@Override
	public void onItemClick(DiscoveryItemAccount item) {
		Intent i = new Intent(context, WelcomeActivity.class);
		i.putExtra("type", 95);

		// The account comes from the last onBind call, so onBind must have run before a click
		// arrives.
		i.putExtra("email", account.email);
		i.putExtra("phone", account.mobile_no);
		i.putExtra("mobile_verified", account.mobileNoVerifiedAt);
		i.putExtra("email_verified", account.emailVerifiedAt);
		context.startActivity(i);
	}

	@Override
	public void onItemLongClick(DiscoveryItemAccount item) {

	}
}
