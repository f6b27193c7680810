/*
 * Carries one DiscoveryItem, passed to the constructor and exposed as a public field.
 */
package com.priviro.services.event;

import com.priviro.services.model.DiscoveryItem;

public class AllCategoryFilterSetEvent {

    public DiscoveryItem category;

    public AllCategoryFilterSetEvent(DiscoveryItem category) {
        this.category = category;
    }
}
