/*
 * Shows a full-width row saying how many more services a professional offers, and opens that
 * professional's profile when tapped. The text is built from item.text, so 3 gives "+ 3" followed
 * by the other-services string. A click runs the item's optional click handler, then starts
 * WelcomeActivity with type 57, the professional's id and its JSON form, the same way a
 * professional card does.
 */
package com.priviro.services.home.customer.shops.listing;

import android.content.Intent;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Utility;

public class ServicePreviewMoreViewHolder extends BaseViewHolder<DiscoveryItem> {

    TextView otherServices;

    public ServicePreviewMoreViewHolder(ViewGroup viewGroup) {
        super(viewGroup, R.layout.service_preview_more_layout);
        otherServices = (TextView) itemView.findViewById(R.id.text);

        // Spanning every column of the staggered grid makes the row as wide as the list.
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
    public void onBind(final DiscoveryItem item) {
        otherServices.setText("+ " + item.text + " " + context.getString(R.string.other_services));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utility.isEmpty(item.clickHandler)) {
                    item.clickHandler.onClick(item.professional);
                }
                // item.professional is read inside the try, so a missing professional or a failed
                // serialization is only printed and no screen opens.
                try {
                    Intent i = new Intent(context, WelcomeActivity.class);
                    i.putExtra("type", 57);

                    i.putExtra("proId", item.professional.getId());
                    String writeValueAsString = Utility.getObjectMapper().writeValueAsString(item.professional);

                    i.putExtra("json", writeValueAsString);
                    context.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
