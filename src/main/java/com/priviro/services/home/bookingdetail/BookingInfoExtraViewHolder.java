/*
 * Shows one block of HTML-rendered text as a card spanning the full width of a staggered grid,
 * with optional bottom padding. onBind sets the text and padding from the item. A tap opens
 * WelcomeActivity only for items marked addClick; long taps do nothing.
 */
package com.priviro.services.home.bookingdetail;

import android.content.Intent;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.DiscoveryItem;

public class BookingInfoExtraViewHolder extends BaseViewHolder<DiscoveryItem> {

	@BindView(R.id.text)TextView text;

	public BookingInfoExtraViewHolder(ViewGroup parent) {
		
        super(parent, R.layout.item_booking_info_extra);
        ButterKnife.bind(this, itemView);
        
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
		layoutParams.setFullSpan(true);
		view.setLayoutParams(layoutParams);
	}

	@Override
	public void onItemClick(DiscoveryItem item) {

		// Only items with addClick set react, starting WelcomeActivity with a type extra of 48;
		// all other taps are ignored.
		if(item.addClick) {
			Intent i = new Intent(context, WelcomeActivity.class);
			i.putExtra("type", 48);
			context.startActivity(i);
		}

	}

	@Override
	public void onItemLongClick(DiscoveryItem item) {
	}

	@Override
	public void onBind(DiscoveryItem item) {
        text.setText(Html.fromHtml(item.text));

        // Only a positive padding is applied, as bottom padding with left, top and right set to 0.
        // Otherwise the view keeps whatever padding it already has, including padding from an
        // earlier bind of this holder.
        if(item.padding>0)
			text.setPadding(0,0,0, item.padding);
	}


}
