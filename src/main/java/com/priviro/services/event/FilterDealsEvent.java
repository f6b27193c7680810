/*
 * Carries one DiscoveryItem category in a public field set by the constructor.
 */
package com.priviro.services.event;

import com.priviro.services.model.DiscoveryItem;

public class FilterDealsEvent {
    public DiscoveryItem category;
    public FilterDealsEvent(DiscoveryItem category){
        this.category = category;
    }
}
