/*
 * Carries a selected Neighbourhood and whether the current location is in use. Both are fixed at
 * construction and read through getters.
 */
package com.priviro.services.event;

import com.priviro.services.model.Neighbourhood;

public class InitialiseNeighbourhoodFilterStateEvent {
    /**
     * Stored without a null check.
     */
    Neighbourhood selectedNeighbourhood;
    boolean isUsingCurrentLocation;

    public InitialiseNeighbourhoodFilterStateEvent(Neighbourhood selectedNeighbourhood, boolean isUsingCurrentLocation) {
        this.selectedNeighbourhood = selectedNeighbourhood;
        this.isUsingCurrentLocation = isUsingCurrentLocation;
    }

    public Neighbourhood getSelectedNeighbourhood() {
        return selectedNeighbourhood;
    }

    public boolean isUsingCurrentLocation() {
        return isUsingCurrentLocation;
    }
}
