/*
 * Shows one full-width service row with its title and display price, and opens the owning
 * professional's profile when tapped. onBind reads item.service for the text and item.professional
 * for the click, so a service item needs both. A click runs the optional click handler first, then
 * starts WelcomeActivity with type 57, the professional's id and its JSON serialization.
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
import com.priviro.services.model.Service;
import com.priviro.services.util.Utility;

public class ServicePreviewViewHolder extends BaseViewHolder<DiscoveryItem> {

    TextView serviceName, servicePrice;

    public ServicePreviewViewHolder(ViewGroup viewGroup) {
        super(viewGroup, R.layout.artist_service_list_layout);

        serviceName = (TextView) itemView.findViewById(R.id.service_name);
        servicePrice = (TextView) itemView.findViewById(R.id.service_price);

        // Full span stretches the row across every column of the staggered grid.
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
        // The title and price are shown exactly as the service holds them; the price text comes
        // ready formatted from priceDisplay.
        Service service = item.service;
        serviceName.setText(service.title);
        servicePrice.setText(service.priceDisplay);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utility.isEmpty(item.clickHandler)) {
                    item.clickHandler.onClick(item.professional);
                }
                // Any exception from the id lookup, the serialization or the start is printed and
                // dropped, and the user stays on the list.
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
