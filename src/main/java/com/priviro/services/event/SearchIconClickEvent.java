/*
 * Carries one boolean flag, showEmptyText, set once by the constructor.
 */
package com.priviro.services.event;

public class SearchIconClickEvent {

    public boolean showEmptyText;

    public SearchIconClickEvent(boolean showEmptyText) {
        this.showEmptyText = showEmptyText;
    }
}
