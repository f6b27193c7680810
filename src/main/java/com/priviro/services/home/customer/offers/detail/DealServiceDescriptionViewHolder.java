/*
 * Renders a list of bullet rows inside a full-span staggered-grid item. The rows come either from
 * a deal's services, each with title, duration and description, or, when there are no services,
 * from plain collection titles. Rows are rebuilt on each bind.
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
import com.priviro.services.model.Service;
import com.priviro.services.util.Utility;

public class DealServiceDescriptionViewHolder extends BaseViewHolder<DiscoveryItem> {
    public DealServiceDescriptionViewHolder(ViewGroup parent) {
        // Uses the same container layout as the description holder; onBind casts its root to
        // LinearLayout.
        super(parent, R.layout.deal_desc_item);

        ButterKnife.bind(this, itemView);

        // StaggeredGridLayoutManager.LayoutParams
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        layoutParams.setFullSpan(true);

        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onBind(DiscoveryItem discoveryItem) {
        if (!Utility.isEmpty(discoveryItem)) {
            LinearLayout linearLayout = (LinearLayout) view;
            // Clearing first stops a reused holder from showing the previous item's rows.
            linearLayout.removeAllViews();

            // dealServices takes priority: when it is non-empty, collectionTitleList is ignored
            // even if it is set too.
            if(!Utility.isEmpty(discoveryItem.dealServices))
                for (Service serviceDesc : discoveryItem.dealServices) {
                    View bulletView = LayoutInflater.from(context).inflate(R.layout.deal_service_desc_bullet_item, linearLayout, false);
                    TextView textView = (TextView) bulletView.findViewById(R.id.title);
                    textView.setText(serviceDesc.title);

                    textView = (TextView) bulletView.findViewById(R.id.duration);
                    // The label joins two string resources around the number; for example,
                    // duration 45 gives the duration string, " 45 ", then the minutes string.
                    textView.setText(context.getString(R.string.duration) + " "
                            + String.valueOf(serviceDesc.duration)
                            + " " + context.getString(R.string.minutes));

                    textView = (TextView) bulletView.findViewById(R.id.text);
                    textView.setText(serviceDesc.description);

                    linearLayout.addView(bulletView);
                }
            else if(!Utility.isEmpty(discoveryItem.collectionTitleList)){
                for (String title : discoveryItem.collectionTitleList) {
                    View bulletView = LayoutInflater.from(context).inflate(R.layout.deal_service_desc_bullet_item, linearLayout, false);
                    TextView textView = (TextView) bulletView.findViewById(R.id.title);
                    textView.setText(title);

                    textView = (TextView) bulletView.findViewById(R.id.duration);
                    textView.setVisibility(View.GONE);

                    textView = (TextView) bulletView.findViewById(R.id.text);
                    textView.setVisibility(View.GONE);

                    linearLayout.addView(bulletView);
                }
            }
        }
    }

    @Override
    public void onItemClick(DiscoveryItem discoveryItem) {}

    @Override
    public void onItemLongClick(DiscoveryItem discoveryItem) {}
}
