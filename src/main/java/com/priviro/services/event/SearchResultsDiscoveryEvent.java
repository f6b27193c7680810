/*
 * Carries a sort string, an optional term and two int settings, showArtists and showWorks, all
 * read through getters. Three constructors fill progressively fewer fields, and the two shorter
 * ones set both ints to -1.
 */
package com.priviro.services.event;

public class SearchResultsDiscoveryEvent {

    String sort;
    String term;
    int showArtists;
    int showWorks;

    public SearchResultsDiscoveryEvent(String sort, String term, int showArtists, int showWorks) {
        this.sort = sort;
        this.term = term;
        this.showArtists = showArtists;
        this.showWorks = showWorks;
    }

    /**
     * With both ints omitted, each becomes -1, which a reader can tell apart from any non-negative
     * value given to the full constructor.
     */
    public SearchResultsDiscoveryEvent(String sort, String term) {
        this.sort = sort;
        this.term = term;
        this.showArtists = -1;
        this.showWorks = -1;
    }

    /**
     * In this sort-only form, term is never assigned, so it keeps Java's default null and getTerm
     * returns null.
     */
    public SearchResultsDiscoveryEvent(String sort) {
        this.sort = sort;
        this.showArtists = -1;
        this.showWorks = -1;
    }

    public String getSort() {
        return sort;
    }

    public String getTerm() {
        return term;
    }

    public int getShowArtists() {
        return showArtists;
    }

    public int getShowWorks() {
        return showWorks;
    }
}
