/*
 * Carries a single int radius in a public field set by the constructor.
 */
package com.priviro.services.event;

public class UpdateMapRadiusEvent {

    public int radius;

    public UpdateMapRadiusEvent(int radius) {
        this.radius = radius;
    }
}
