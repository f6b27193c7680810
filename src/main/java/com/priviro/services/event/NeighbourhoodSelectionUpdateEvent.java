/*
 * Mutable holder for a selected Neighbourhood and a current-location flag, filled through setters
 * after default construction.
 */
package com.priviro.services.event;

import com.priviro.services.model.Neighbourhood;

public class NeighbourhoodSelectionUpdateEvent {
    /**
     * Null and false until the setters are called, since no constructor takes these values.
     */
    Neighbourhood selectedNeighbourhood;
    boolean isUsingCurrentLocation;

    public Neighbourhood getSelectedNeighbourhood() {
        return selectedNeighbourhood;
    }

    public void setSelectedNeighbourhood(Neighbourhood selectedNeighbourhood) {
        this.selectedNeighbourhood = selectedNeighbourhood;
    }

    public boolean isUsingCurrentLocation() {
        return isUsingCurrentLocation;
    }

    public void setIsUsingCurrentLocation(boolean usingCurrentLocation) {
        isUsingCurrentLocation = usingCurrentLocation;
    }
}
