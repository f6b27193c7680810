/*
 * Holds one public SearchSortFilter reference taken from the constructor without copying.
 */
package com.priviro.services.event;

import com.priviro.services.model.SearchSortFilter;

public class FilterSortShopTypeEvent {
    public SearchSortFilter filter;
    public FilterSortShopTypeEvent(SearchSortFilter filter){
        this.filter = filter;
    }
}
