/*
 * Holds one DiscoveryItem, stored as given, in a public mutable field.
 */
package com.priviro.services.event;

import com.priviro.services.model.DiscoveryItem;

public class AllCategoryFilterEvent {

    public DiscoveryItem item;
    public AllCategoryFilterEvent(DiscoveryItem item) {
        this.item = item;
    }
}
