/*
 * Holds a discovery filter selection without a category: the subcategory list, its check-state
 * map, an ordering, a location array and four int flags, all passed to one constructor. Only the
 * subcategory list and its state map have setters; every other field is exposed through a getter
 * alone.
 */
package com.priviro.services.event;

import android.util.SparseBooleanArray;

import com.priviro.services.model.DiscoveryItem;

import java.util.List;

public class DiscoveryFilterSetEvent {

    List<DiscoveryItem> subcategoriesFilter;
    SparseBooleanArray subcategoriesStatesMap;
    String orderByFilter;
    /**
     * Returned as-is by getLocationFilter; the array is not copied, so changes a caller makes to
     * it show here.
     */
    String[] locationFilter;
    int housecallFilter;
    int shopFilter;
    int indieFilter;
    int isTopArtist;


    /**
     * Takes the same values, in the same order, as the long DiscoveryFilterSearchEvent
     * constructor, minus the category and the artist flag.
     */
    public DiscoveryFilterSetEvent(List<DiscoveryItem> subcategoriesFilter, SparseBooleanArray subcategoriesStatesMap, String orderByFilter, String[] locationFilter, int housecallFilter, int shopFilter, int indieFilter,int isTopArtist) {
        this.subcategoriesFilter = subcategoriesFilter;
        this.subcategoriesStatesMap = subcategoriesStatesMap;
        this.orderByFilter = orderByFilter;
        this.locationFilter = locationFilter;
        this.housecallFilter = housecallFilter;
        this.shopFilter = shopFilter;
        this.indieFilter = indieFilter;
        this.isTopArtist = isTopArtist;
    }

    public List<DiscoveryItem> getSubcategoriesFilter() {
        return subcategoriesFilter;
    }

    /**
     * Replaces only the list; the state map keeps its earlier value unless
     * setSubcategoriesStatesMap is also called.
     */
    public void setSubcategoriesFilter(List<DiscoveryItem> subcategoriesFilter) {
        this.subcategoriesFilter = subcategoriesFilter;
    }

    public SparseBooleanArray getSubcategoriesStatesMap() {
        return subcategoriesStatesMap;
    }

    public void setSubcategoriesStatesMap(SparseBooleanArray subcategoriesStatesMap) {
        this.subcategoriesStatesMap = subcategoriesStatesMap;
    }

    public String getOrderByFilter() {
        return orderByFilter;
    }

    public String[] getLocationFilter() {
        return locationFilter;
    }

    public int getHousecallFilter() {
        return housecallFilter;
    }

    public int getShopFilter() {
        return shopFilter;
    }

    public int getIsTopArtistFilter(){
        return isTopArtist;
    }

    public int getIndieFilter() {
        return indieFilter;
    }
}
