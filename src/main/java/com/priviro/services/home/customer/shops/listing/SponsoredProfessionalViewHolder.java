/*
 * A professional card like ProfessionalViewHolder, except that the sponsored label is shown.
 * Binding is passed unchanged to the parent.
 */
package com.priviro.services.home.customer.shops.listing;

import android.view.View;
import android.view.ViewGroup;

import com.priviro.services.model.DiscoveryItem;

public class SponsoredProfessionalViewHolder extends ProfessionalViewHolder {

    public SponsoredProfessionalViewHolder(ViewGroup viewGroup) {
        super(viewGroup);
        // Reverses the parent constructor's hiding of the label.
        sponsoredLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBind(DiscoveryItem item) {
        super.onBind(item);
    }

    @Override
    public void onItemClick(DiscoveryItem item) {

    }

    @Override
    public void onItemLongClick(DiscoveryItem item) {

    }
}
