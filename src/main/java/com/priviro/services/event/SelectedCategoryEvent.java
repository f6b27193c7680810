/*
 * Carries one DiscoveryItem in a package-private field, which code outside the package can only
 * read, through getSelectedItem.
 */
package com.priviro.services.event;

import com.priviro.services.model.DiscoveryItem;

public class SelectedCategoryEvent {

    DiscoveryItem selectedItem;

    public SelectedCategoryEvent(DiscoveryItem selectedItem) {
        this.selectedItem = selectedItem;
    }

    public DiscoveryItem getSelectedItem() {
        return selectedItem;
    }
}
