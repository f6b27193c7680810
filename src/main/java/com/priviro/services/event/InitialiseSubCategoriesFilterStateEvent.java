/*
 * Wraps a SparseBooleanArray mapping int keys to booleans, kept by reference rather than copied.
 */
package com.priviro.services.event;

import android.util.SparseBooleanArray;

public class InitialiseSubCategoriesFilterStateEvent {
    SparseBooleanArray statesMap;

    public InitialiseSubCategoriesFilterStateEvent(SparseBooleanArray statesMap) {
        this.statesMap = statesMap;
    }

    public SparseBooleanArray getStatesMap() {
        return statesMap;
    }
}
