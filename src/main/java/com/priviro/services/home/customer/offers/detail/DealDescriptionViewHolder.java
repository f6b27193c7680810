/*
 * Renders a deal's description text as a vertical stack of bullet rows, one row per line of the
 * text, inside an item that spans every column of a staggered grid. The constructor inflates and
 * widens the item once, and onBind rebuilds the rows from the bound item each time.
 */
package com.priviro.services.home.customer.offers.detail;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Utility;

public class DealDescriptionViewHolder extends BaseViewHolder<DiscoveryItem> {
    public DealDescriptionViewHolder(ViewGroup parent) {
        super(parent, R.layout.deal_desc_item);

        ButterKnife.bind(this, itemView);

        // StaggeredGridLayoutManager.LayoutParams
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        // Wrapping the inflated params keeps their width and height while making the item span all
        // columns of the StaggeredGridLayoutManager.
        layoutParams.setFullSpan(true);

        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onBind(DiscoveryItem item) {
        if (!Utility.isEmpty(item.text)) {
            LinearLayout linearLayout = (LinearLayout) view;
            // Rows are cleared first because holders are reused, so a recycled holder does not
            // keep the previous deal's bullets. When the text is empty, this block is skipped and
            // the existing rows stay as they are.
            linearLayout.removeAllViews();

            // String.split drops trailing empty strings but keeps inner ones, so "a\n\nb" gives
            // three rows (one blank) and "a\nb\n" gives two.
            String[] descArray = item.text.split("\n");
            for (String desc : descArray) {
                // Inflating with attachToRoot false applies the LinearLayout's params, and addView
                // below does the attaching.
                View bulletView = LayoutInflater.from(context).inflate(R.layout.deal_desc_bullet_item, linearLayout, false);
                TextView textView = (TextView) bulletView.findViewById(R.id.text);
                textView.setText(desc);

                linearLayout.addView(bulletView);
            }
        }
    }

    @Override
    public void onItemClick(DiscoveryItem discoveryItem) {}

    @Override
    public void onItemLongClick(DiscoveryItem discoveryItem) {}
}
