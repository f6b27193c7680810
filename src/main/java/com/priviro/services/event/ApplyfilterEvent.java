/*
 * Carries a list of SearchSortFilter entries; the constructor stores the list reference it
 * receives in a public field.
 */
package com.priviro.services.event;

import com.priviro.services.model.SearchSortFilter;

import java.util.List;

public class ApplyfilterEvent {


    public List<SearchSortFilter> filterList;

    public ApplyfilterEvent(List<SearchSortFilter> filterList) {
        this.filterList = filterList;
    }

}
