// Stand-in for Google Maps (not served): a marker on the map, which asks its map to show its info
// window or to remove it.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {

    private final LatLng position;
    private final Consumer<Marker> onShowInfoWindow;
    private final Consumer<Marker> onRemove;

    /** Made by the map, which is told when the marker's info window is to be shown and when it is removed. */
    public Marker(MarkerOptions options, Consumer<Marker> onShowInfoWindow, Consumer<Marker> onRemove) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position given for the marker");
        }
        this.position = options.position;
        this.onShowInfoWindow = onShowInfoWindow;
        this.onRemove = onRemove;
    }

    public LatLng getPosition() {
        return position;
    }

    public void showInfoWindow() {
        onShowInfoWindow.accept(this);
    }

    public void remove() {
        onRemove.accept(this);
    }
}
