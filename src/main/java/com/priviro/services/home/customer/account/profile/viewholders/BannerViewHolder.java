/*
 * Renders a section heading row in the account profile list: the item's string resource becomes
 * the heading, a fixed "more" label sits beside it, and a tap posts a MoreUpcomingBookingsEvent
 * carrying that same resource id. onBind picks the banner's margins by comparing item.text against
 * four known string ids. Any other id leaves the banner's current layout params untouched.
 */
package com.priviro.services.home.customer.account.profile.viewholders;

import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.MoreUpcomingBookingsEvent;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.DiscoveryItemAccount;

import org.greenrobot.eventbus.EventBus;

public class BannerViewHolder extends BaseViewHolder<DiscoveryItemAccount> {

	@BindView(R.id.banner)
	TextView banner;

	@BindView(R.id.more_banner)
	TextView more;

	public BannerViewHolder(ViewGroup parent) {
		super(parent, R.layout.item_banner);
		ButterKnife.bind(this, itemView);
	}

	@Override
	public void onBind(DiscoveryItemAccount item) {
		if (R.string.upcoming_bookings == item.text || R.string.pending_reviews == item.text) {
			// Math.ceil rounds the value from AppSettings.getPixel up before the int cast, so a
			// result such as 42.5 becomes 43 instead of being truncated to 42.
			final int leftDpValue = (int) Math.ceil(AppSettings.getPixel(context, 16));
			final int topDpValue = (int) Math.ceil(AppSettings.getPixel(context, 30));
			final int bottomDpValue = (int)Math.ceil(AppSettings.getPixel(context, 14));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(leftDpValue, topDpValue, 0,
					bottomDpValue);
			banner.setLayoutParams(params);
		} else if (R.string.liked_artists == item.text || R.string.liked_photos == item.text){
			final int leftDpValue = (int) Math.ceil(AppSettings.getPixel(context, 16));
			final int topDpValue = (int) Math.ceil(AppSettings.getPixel(context, 30));
			final int bottomDpValue = (int)Math.ceil(AppSettings.getPixel(context, 18));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(leftDpValue, topDpValue, 0,
					bottomDpValue);
			banner.setLayoutParams(params);
		}

		banner.setText(item.text);
		more.setText(R.string.more_v2);
	}
	
	@Override
	public void onItemClick(DiscoveryItemAccount item) {
		// Posts the heading's string id, so one event type can tell subscribers which section's
		// "more" row was tapped.
		EventBus.getDefault().post(new MoreUpcomingBookingsEvent(item.text));
	}

    @Override
    public void onItemLongClick(DiscoveryItemAccount item) {

    }
}
