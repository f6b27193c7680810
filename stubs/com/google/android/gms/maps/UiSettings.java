// Stand-in for Google Maps (not served): which controls and gestures the map offers.
package com.google.android.gms.maps;

public final class UiSettings {

    private final GoogleMap map;
    private boolean myLocationButtonEnabled = true;
    private boolean allGesturesEnabled = true;

    UiSettings(GoogleMap map) {
        this.map = map;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
        map.updateMyLocationButton();
    }

    boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    /** Kept: the stand-in's map has no pan or zoom gestures to turn off, and a tap still reaches its click listener. */
    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
