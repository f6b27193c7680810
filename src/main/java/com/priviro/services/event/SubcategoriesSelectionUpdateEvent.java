/*
 * Holds a list of DiscoveryItem objects and an optional SparseBooleanArray, both replaceable
 * through setters. The list is stored as the reference the caller passed, so the caller's later
 * changes to it show through the getter.
 */
package com.priviro.services.event;

import android.util.SparseBooleanArray;

import com.priviro.services.model.DiscoveryItem;

import java.util.List;

public class SubcategoriesSelectionUpdateEvent {

    List<DiscoveryItem> subcategoriesSelected;
    /**
     * Stays null unless setStatesMap is called, because the constructor sets only the list.
     */
    SparseBooleanArray statesMap;

    public SubcategoriesSelectionUpdateEvent(List<DiscoveryItem> subcategoriesSelected) {
        this.subcategoriesSelected = subcategoriesSelected;
    }

    public List<DiscoveryItem> getSubcategoriesSelected() {
        return subcategoriesSelected;
    }

    public void setSubcategoriesSelected(List<DiscoveryItem> subcategoriesSelected) {
        this.subcategoriesSelected = subcategoriesSelected;
    }

    public SparseBooleanArray getStatesMap() {
        return statesMap;
    }

    public void setStatesMap(SparseBooleanArray statesMap) {
        this.statesMap = statesMap;
    }
}
