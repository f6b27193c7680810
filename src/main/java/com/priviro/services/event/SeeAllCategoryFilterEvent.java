/*
 * Carries the DiscoveryItem passed to the constructor in a public field.
 */
package com.priviro.services.event;

import com.priviro.services.model.DiscoveryItem;

public class SeeAllCategoryFilterEvent {

    public DiscoveryItem item;

    public SeeAllCategoryFilterEvent(DiscoveryItem item) {
        this.item = item;
    }
}
