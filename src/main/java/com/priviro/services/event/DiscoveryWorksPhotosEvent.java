/*
 * Wraps one DiscoveryItem category, set once by the constructor and read back through
 * getSelectedCategory; there is no other state or behaviour.
 */
package com.priviro.services.event;

import com.priviro.services.model.DiscoveryItem;

/**
 * <h1>DiscoveryWorksPhotosEvent</h1>
 * Event will return selected <code>DiscoveryItem</code> category Object.
 */
public class DiscoveryWorksPhotosEvent {
    /**
     * Package-private, so code in the same package can read or reassign it directly.
     */
    DiscoveryItem selectedCategory;

    public DiscoveryWorksPhotosEvent(DiscoveryItem selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

    public DiscoveryItem getSelectedCategory() {
        return selectedCategory;
    }


}
