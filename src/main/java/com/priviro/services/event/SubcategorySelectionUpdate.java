/*
 * Pairs a DiscoveryItem list with a SparseBooleanArray in public fields. Unlike
 * SubcategoriesSelectionUpdateEvent, it takes both values in the constructor, so neither starts
 * null unless null is passed.
 */
package com.priviro.services.event;

import android.util.SparseBooleanArray;

import com.priviro.services.model.DiscoveryItem;

import java.util.List;

public class SubcategorySelectionUpdate {

    public List<DiscoveryItem> subcategories;
    public SparseBooleanArray sparseBooleanArray;

    public SubcategorySelectionUpdate(List<DiscoveryItem> subcategories, SparseBooleanArray sparseBooleanArray) {
        this.subcategories = subcategories;
        this.sparseBooleanArray = sparseBooleanArray;
    }
}
