/*
 * Binds a banner row whose description is shown through a data-binding object, while ButterKnife
 * supplies the chevron, and opens an activity with the member's card state and identifiers on tap.
 * onBind builds a fresh NtucMember each time and copies only the description into it, so the
 * layout's binding sees nothing else from the item. onItemClick reads directly from the item it
 * receives, not from state kept by onBind.
 */
package com.priviro.services.home.customer.account.profile.viewholders;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.R;
import com.priviro.services.PriviroReactActivity;
import com.priviro.services.databinding.NtucBannerBinding;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.DiscoveryItemAccount;
import com.priviro.services.model.NtucMember;
import com.priviro.services.util.Utility;

public class NtucBannerViewHolder extends BaseViewHolder<DiscoveryItemAccount> {

	@BindView(R.id.chevron)
	ImageView chevron;
	private NtucBannerBinding binding;

	public NtucBannerViewHolder(ViewGroup parent) {
		super(parent, R.layout.ntuc_banner);
		ButterKnife.bind(this, itemView);
		// Both binders attach to the same itemView: ButterKnife fills chevron and the data binding
		// holds the layout's variables.
		binding = NtucBannerBinding.bind(itemView);
	}

	@Override
	public void onBind(DiscoveryItemAccount item) {
		NtucMember ntucData = new NtucMember();
		ntucData.description = item.description;
		binding.setNtucData(ntucData);
        chevron.setVisibility(item.memberActive ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(DiscoveryItemAccount item) {
        Intent intent = new Intent(context, PriviroReactActivity.class);
		Bundle props = new Bundle();

		props.putBoolean("cardAdded", item.memberActive);
		props.putString("member_id", item.ntucMemberId);
		// When Utility.isEmpty reports ntucMemberData as empty, phone_number and nric fall back to
		// empty strings, so the started screen gets both keys either way.
		props.putString("phone_number", !Utility.isEmpty(item.ntucMemberData) ? item.ntucMemberData.ntucMobileNo : "");
		props.putString("nric", !Utility.isEmpty(item.ntucMemberData) ? item.ntucMemberData.nric : "");

		intent.putExtra("bundle", props);
		intent.putExtra("name", "NTUCLinkPoints");
		context.startActivity(intent);
	}

	@Override
	public void onItemLongClick(DiscoveryItemAccount item) {

	}
}
