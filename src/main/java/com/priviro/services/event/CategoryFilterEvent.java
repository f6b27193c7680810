/*
 * Holds a single DiscoveryItem in a public field set at construction.
 */
package com.priviro.services.event;

import com.priviro.services.model.DiscoveryItem;

public class CategoryFilterEvent {

    public DiscoveryItem item;

    public CategoryFilterEvent(DiscoveryItem item) {
        this.item = item;
    }
}
