/*
 * Carries one DiscoveryItem as a public field, assigned from the constructor argument.
 */
package com.priviro.services.event;

import com.priviro.services.model.DiscoveryItem;

public class CategoryFilterSetEvent {

    public DiscoveryItem category;

    public CategoryFilterSetEvent(DiscoveryItem category) {
        this.category = category;
    }
}
