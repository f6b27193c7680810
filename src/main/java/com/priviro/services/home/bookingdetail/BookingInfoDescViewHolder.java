/*
 * Shows a plain-text title above a description rendered from HTML, as a card spanning the full
 * width of a staggered grid. The constructor inflates the layout, binds both views and sets
 * full-span layout params. onBind only copies the item's title and desc into the views, and taps
 * on the card do nothing.
 */
package com.priviro.services.home.bookingdetail;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.DiscoveryItem;

public class BookingInfoDescViewHolder extends BaseViewHolder<DiscoveryItem> {

	@BindView(R.id.title)TextView title;
	@BindView(R.id.desc)TextView desc;
	
	public BookingInfoDescViewHolder(ViewGroup parent) {
		
        super(parent, R.layout.item_booking_info_desc);
        ButterKnife.bind(this, itemView);
        
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
		layoutParams.setFullSpan(true);
		view.setLayoutParams(layoutParams);
	}

	@Override
	public void onItemClick(DiscoveryItem item) {
	}

	@Override
	public void onItemLongClick(DiscoveryItem item) {
	}

	@Override
	public void onBind(DiscoveryItem item) {
		title.setText(item.title);
        // fromHtml turns markup in desc into styled text, so tags are applied rather than shown;
        // the title gets no such processing.
        desc.setText(Html.fromHtml(item.desc));
	}


}
