/*
 * Bundles a category id string, a DiscoveryItem and an int position into public fields, all set by
 * the one constructor.
 */
package com.priviro.services.event;

import com.priviro.services.model.DiscoveryItem;

public class SubcategoryFilterEvent {

    public String categoryId;
    public DiscoveryItem subcategory;
    public int position;

    public SubcategoryFilterEvent(String id, DiscoveryItem subcategory, int position) {
        this.categoryId = id;
        this.subcategory = subcategory;
        this.position = position;
    }
}
