/*
 * Wraps a SearchSortFilter, the same shape as the price and shop-type filter events.
 */
package com.priviro.services.event;

import com.priviro.services.model.SearchSortFilter;

public class FilterSortOrderEvent {
    public SearchSortFilter filter;
    public FilterSortOrderEvent(SearchSortFilter filter){
        this.filter = filter;
    }
}
