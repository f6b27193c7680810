/*
 * Carries one filter string, setCheckedFilter, stored as given in a public field.
 */
package com.priviro.services.event;

public class SortOrderFilterEvent {

    public String setCheckedFilter;

    public SortOrderFilterEvent(String setCheckedFilter) {
        this.setCheckedFilter = setCheckedFilter;
    }
}
