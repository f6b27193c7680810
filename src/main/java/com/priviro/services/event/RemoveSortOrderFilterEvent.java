/*
 * Carries one filter name; the constructor always overwrites the initial null with its argument.
 */
package com.priviro.services.event;

public class RemoveSortOrderFilterEvent {

    public String filterName = null;

    public RemoveSortOrderFilterEvent(String filter) {
        this.filterName = filter;
    }

}
