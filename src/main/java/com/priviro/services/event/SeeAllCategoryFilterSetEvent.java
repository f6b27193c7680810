/*
 * Carries the DiscoveryItem passed to the constructor in the public field item.
 */
package com.priviro.services.event;

import com.priviro.services.model.DiscoveryItem;

public class SeeAllCategoryFilterSetEvent {

    public DiscoveryItem item;

    public SeeAllCategoryFilterSetEvent(DiscoveryItem item) {
        this.item = item;
    }
}
