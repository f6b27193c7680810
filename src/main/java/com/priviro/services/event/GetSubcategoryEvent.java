/*
 * Carries the selected DiscoveryItem in a public field; the constructor stores it unchecked.
 */
package com.priviro.services.event;

import com.priviro.services.model.DiscoveryItem;

public class GetSubcategoryEvent {
    public DiscoveryItem selectedCategory;

    public GetSubcategoryEvent(DiscoveryItem selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

}
