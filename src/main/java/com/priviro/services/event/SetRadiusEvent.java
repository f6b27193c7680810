/*
 * Carries one int radius, stored exactly as passed in a public field.
 */
package com.priviro.services.event;

public class SetRadiusEvent {

    public int radius;

    public SetRadiusEvent(int radius) {
        this.radius = radius;
    }
}
