/*
 * Bundles a chosen DiscoveryItem category with its photo list, the selected position and a page
 * number, all fixed by the constructor. Only fromLikedView can change after construction, through
 * its setter. It reads false until that setter is called.
 */
package com.priviro.services.event;

import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.DiscoveryPhoto;

import java.util.List;

/**
 * <h1>DiscoveryWorksPhotosSelectedEvent</h1>
 * Event will return the selected <code>DiscoveryItem</code> category, its photos and the selected position.
 */
public class DiscoveryWorksPhotosSelectedEvent {
    DiscoveryItem selectedCategory;
    List<DiscoveryPhoto> discoveryPhotos;
    /**
     * Stored as given; nothing checks it against the size of discoveryPhotos.
     */
    int positionSelected;
    int page;
    boolean fromLikedView;

    public DiscoveryWorksPhotosSelectedEvent(DiscoveryItem selectedCategory, List<DiscoveryPhoto> discoveryPhotos, int positionSelected, int page) {
        this.selectedCategory = selectedCategory;
        // The list reference is kept as passed, so changes made to that list elsewhere show
        // through getDiscoveryPhotos.
        this.discoveryPhotos = discoveryPhotos;
        this.positionSelected = positionSelected;
        this.page = page;
    }

    public DiscoveryItem getSelectedCategory() {
        return selectedCategory;
    }

    public List<DiscoveryPhoto> getDiscoveryPhotos() {
        return discoveryPhotos;
    }

    public int getPositionSelected() {
        return positionSelected;
    }

    public int getPage() {
        return page;
    }

    public boolean isFromLikedView() {
        return fromLikedView;
    }

    public void setFromLikedView(boolean fromLikedView) {
        this.fromLikedView = fromLikedView;
    }
}
