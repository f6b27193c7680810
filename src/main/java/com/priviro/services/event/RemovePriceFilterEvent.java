/*
 * Carries the SearchSortFilter passed to the constructor in the public, reassignable field filter.
 */
package com.priviro.services.event;

import com.priviro.services.model.SearchSortFilter;

public class RemovePriceFilterEvent {

    public SearchSortFilter filter;

    public RemovePriceFilterEvent(SearchSortFilter filter) {
        this.filter = filter;
    }
}
