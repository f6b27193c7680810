/*
 * Renders one title and description row of an invoice-style list as a full-width card. onBind sets
 * both texts and then styles the inner container from the item's flags: which shadow background it
 * gets, an optional uniform padding and an optional title colour.
 */
package com.priviro.services.home.bookingdetail;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.DiscoveryItem;

public class BookingServicePriceViewHolder extends BaseViewHolder<DiscoveryItem> {

  @BindView(R.id.rl_container) RelativeLayout layout;
  @BindView(R.id.ll_title_desc_container) LinearLayout linearLayout;
  @BindView(R.id.title) TextView title;
  @BindView(R.id.desc) TextView desc;

  public BookingServicePriceViewHolder(ViewGroup parent) {
    super(parent, R.layout.item_invoice_info);
    ButterKnife.bind(this, itemView);
    StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
    layoutParams.setFullSpan(true);
    view.setLayoutParams(layoutParams);
  }

  @Override public void onBind(DiscoveryItem item) {
    title.setText(item.title);
    desc.setText(item.desc);
    // The background is chosen in a fixed order: addShadow gives the top drawable, else
    // addShadowBottom gives the bottom drawable, else the sides-only drawable is used. If both
    // flags are set, only the top drawable is applied.
    if (item.addShadow)
      linearLayout.setBackgroundResource(R.drawable.shadow_background_top);
    else if (item.addShadowBottom) {
      linearLayout.setBackgroundResource(R.drawable.shadow_background_bottom);
    } else {
      linearLayout.setBackgroundResource(R.drawable.shadow_background_sides);
    }

    // A padding of zero or less leaves the layout's existing padding unchanged. A positive value,
    // for example 16, sets 16 pixels on all four sides.
    if (item.padding > 0) {
      linearLayout.setPadding(item.padding, item.padding, item.padding, item.padding);
    }

    // textColor is a colour resource id resolved through ContextCompat, and it is read only when
    // hasTextColor is true.
    if (item.hasTextColor)
      title.setTextColor(ContextCompat.getColor(context, item.textColor));
  }

  @Override public void onItemClick(DiscoveryItem item) {

  }

  @Override public void onItemLongClick(DiscoveryItem item) {

  }
}
