/*
 * Shows a banner row with a fixed logo drawable and an HTML-formatted description. A chevron
 * appears only when item.memberActive is true. A tap starts an activity, passing an empty Bundle
 * under "bundle" and a screen name under "name".
 */
package com.priviro.services.home.customer.account.profile.viewholders;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.R;
import com.priviro.services.PriviroReactActivity;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.DiscoveryItemAccount;

public class CarClubBannerViewHolder extends BaseViewHolder<DiscoveryItemAccount> {

	@BindView(R.id.chevron)
	ImageView chevron;

	@BindView(R.id.image)
	ImageView image;

	@BindView(R.id.banner_description)
	TextView description;

	public CarClubBannerViewHolder(ViewGroup parent) {
		super(parent, R.layout.ntuc_banner);
		ButterKnife.bind(this, itemView);
	}

	@Override
	public void onBind(DiscoveryItemAccount item) {
		// GONE rather than INVISIBLE takes the chevron out of layout, so its space goes to the
		// other views on inactive rows.
		chevron.setVisibility(item.memberActive ? View.VISIBLE : View.GONE);
		// The description is parsed as HTML markup and shown as styled text.
		description.setText(Html.fromHtml(item.description));
		image.setImageResource(R.drawable.cc_official_logo);
	}

	@Override
	public void onItemClick(DiscoveryItemAccount item) {
		Intent intent = new Intent(context, PriviroReactActivity.class);
		Bundle props = new Bundle();

		intent.putExtra("bundle", props);
		intent.putExtra("name", "CarClubFaq");
		context.startActivity(intent);
	}

	@Override
	public void onItemLongClick(DiscoveryItemAccount item) {

	}
}
