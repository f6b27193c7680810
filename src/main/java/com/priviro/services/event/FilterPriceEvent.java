/*
 * Wraps one SearchSortFilter in a public field, passed as given to the constructor.
 */
package com.priviro.services.event;

import com.priviro.services.model.SearchSortFilter;

public class FilterPriceEvent {
    public SearchSortFilter filter;
    public FilterPriceEvent(SearchSortFilter filter){
        this.filter = filter;
    }
}
