/*
 * Shows a professional's note as a single full-width row. onBind copies the item's text into the
 * bound TextView, and item clicks and long clicks are ignored.
 */
package com.priviro.services.home.bookingdetail;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.DiscoveryItem;

public class BookingProNotesViewHolder extends BaseViewHolder<DiscoveryItem> {

  @BindView(R.id.text) TextView text;

  public BookingProNotesViewHolder(ViewGroup parent) {
    super(parent, R.layout.item_notes_professional);
    ButterKnife.bind(this, itemView);
    // Full-span params let the note stretch across all columns of the staggered grid instead of
    // filling one column.
    StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
    layoutParams.setFullSpan(true);
    view.setLayoutParams(layoutParams);
  }

  @Override public void onBind(DiscoveryItem item) {
    text.setText(item.text);
  }

  @Override public void onItemClick(DiscoveryItem item) {

  }

  @Override public void onItemLongClick(DiscoveryItem item) {

  }
}
