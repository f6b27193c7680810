/*
 * Binds a full-width row in a staggered grid whose title is the deal_pro_unpublished_title string
 * formatted with AppSettings.firstName; the bound item's data is not read, and clicks and long
 * clicks do nothing.
 */
package com.priviro.services.home.artist.home.offer.listing;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.DiscoveryItem;

public class DealProUnpublishedViewHolder extends BaseViewHolder<DiscoveryItem> {
  @BindView(R.id.title) TextView title;

  public DealProUnpublishedViewHolder(ViewGroup viewGroup) {
    super(viewGroup, R.layout.deal_pro_info_unpublished_item);
    ButterKnife.bind(this, itemView);
    // Wraps the existing layout params in staggered-grid params with full span, so the row
    // stretches across every column instead of filling one.
    StaggeredGridLayoutManager.LayoutParams layoutParams =
        new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
    layoutParams.setFullSpan(true);
    view.setLayoutParams(layoutParams);
  }

  @Override public void onBind(final DiscoveryItem item) {
    // The name is read at each bind, so a changed AppSettings.firstName shows once the row is
    // rebound.
    title.setText(context.getString(R.string.deal_pro_unpublished_title, AppSettings.firstName));
  }

  @Override public void onItemClick(DiscoveryItem item) {

  }

  @Override public void onItemLongClick(DiscoveryItem item) {

  }
}
