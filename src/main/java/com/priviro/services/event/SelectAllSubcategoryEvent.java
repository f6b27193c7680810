package com.priviro.services.event;

import com.priviro.services.model.DiscoveryItem;

/**
 * The class is an event fired on {@link com.priviro.services.fragment.SubcategorySelectionDialog#dismiss()}
 * when 'All {subcategory}' or a subcategory option is selected from the dialog.
 */
public class SelectAllSubcategoryEvent {

    public DiscoveryItem selectedCategory;

    /**
     * One type covers both the 'All' choice and a single subcategory; only selectedCategory can
     * tell them apart.
     */
    public SelectAllSubcategoryEvent(DiscoveryItem selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

}
