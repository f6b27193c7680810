/*
 * Carries one search term in a package-private field, which code outside the package reads through
 * getSearchTerm.
 */
package com.priviro.services.event;

public class SearchAllProfessionalsEvent {

    String searchTerm;

    public SearchAllProfessionalsEvent(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    public String getSearchTerm() {
        return searchTerm;
    }
}
