// Stand-in for Google Maps (not served): a circle on the map, which asks its map to remove it.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Circle {

    private final LatLng center;
    private final double radius;
    private final Consumer<Circle> onRemove;

    /** Made by the map, which is told when the circle is removed. */
    public Circle(CircleOptions options, Consumer<Circle> onRemove) {
        if (options.center == null) {
            throw new IllegalArgumentException("no center given for the circle");
        }
        this.center = options.center;
        this.radius = options.radius;
        this.onRemove = onRemove;
    }

    /** Radius, in metres. */
    public double getRadius() {
        return radius;
    }

    public void remove() {
        onRemove.accept(this);
    }
}
