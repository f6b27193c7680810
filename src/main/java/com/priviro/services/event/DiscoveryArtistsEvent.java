/*
 * Holds the DiscoveryItem passed to the constructor and returns that same reference from
 * getSelectedCategory; there is no setter.
 */
package com.priviro.services.event;

import com.priviro.services.model.DiscoveryItem;

public class DiscoveryArtistsEvent {

    DiscoveryItem selectedCategory;

    public DiscoveryArtistsEvent(DiscoveryItem selectedCategory){
    this.selectedCategory = selectedCategory;
    }

    public DiscoveryItem getSelectedCategory(){
        return selectedCategory;
    }
}
