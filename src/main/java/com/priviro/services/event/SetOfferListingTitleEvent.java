/*
 * Carries the SearchSortFilter given to the constructor in a public, reassignable field.
 */
package com.priviro.services.event;

import com.priviro.services.model.SearchSortFilter;

public class SetOfferListingTitleEvent {

    public SearchSortFilter filter;

    public SetOfferListingTitleEvent(SearchSortFilter filter) {
        this.filter = filter;
    }
}
