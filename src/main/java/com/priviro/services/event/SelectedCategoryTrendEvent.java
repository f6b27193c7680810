/*
 * Carries the DiscoveryItem passed to its constructor in the public field selectedCategory, where
 * any holder can reassign it.
 */
package com.priviro.services.event;

import com.priviro.services.model.DiscoveryItem;

/**
 * Class posted from MasterCategory popupArtistsList
 */
public class SelectedCategoryTrendEvent {

    public DiscoveryItem selectedCategory;

    public SelectedCategoryTrendEvent(DiscoveryItem selectedCategory) {
        this.selectedCategory = selectedCategory;
    }
}
