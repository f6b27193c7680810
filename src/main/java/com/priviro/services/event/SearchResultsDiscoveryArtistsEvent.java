/*
 * Carries a sort string and a search term in package-private fields; code outside the package
 * reads them only through the two getters.
 */
package com.priviro.services.event;

public class SearchResultsDiscoveryArtistsEvent {

    String sort;
    String term;

    public SearchResultsDiscoveryArtistsEvent(String sort, String term) {
        this.sort = sort;
        this.term = term;
    }

    public String getSort() {
        return sort;
    }

    public String getTerm() {
        return term;
    }
}
