/*
 * Carries two booleans, set in the constructor and read through isToClear and isHasFocus; there
 * are no setters.
 */
package com.priviro.services.event;

public class CloseSearchResultEvent {
    boolean toClear;
    boolean hasFocus;

    public CloseSearchResultEvent(boolean toClear, boolean hasFocus) {
        this.toClear = toClear;
        this.hasFocus = hasFocus;
    }

    public boolean isToClear() {
        return toClear;
    }

    public boolean isHasFocus() {
        return hasFocus;
    }
}
