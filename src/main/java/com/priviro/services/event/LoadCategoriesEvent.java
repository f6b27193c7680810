/*
 * Holds two DiscoveryItem lists, categories and visualCategories, and can join the ids of the
 * second list into one comma-separated string.
 */
package com.priviro.services.event;

import com.priviro.services.model.DiscoveryItem;

import java.util.List;

public class LoadCategoriesEvent {
    List<DiscoveryItem> categories;
    List<DiscoveryItem> visualCategories;

    public LoadCategoriesEvent(List<DiscoveryItem> categories, List<DiscoveryItem> visualCategories) {
        this.categories = categories;
        this.visualCategories = visualCategories;
    }

    public List<DiscoveryItem> getCategories() {
        return categories;
    }

    public List<DiscoveryItem> getVisualCategories() {
        return visualCategories;
    }

    /**
     *
     * @return Visual category ids
     */
    public String getVisualCategoriesIds() {
        String id = "";
        // A null visualCategories makes this for-each loop throw a NullPointerException.
        for (DiscoveryItem di : visualCategories) {
            id += di.id + ",";
        }
        // For two items with ids A and B, the loop builds "A,B," and the substring drops the last
        // character to give "A,B". An empty list skips the trim.
        return id.isEmpty() ? id : id.substring(0, id.length() - 1); //remove unnecessary comma
    }
}
