/*
 * Carries a radius as a String alongside an int progress value.
 */
package com.priviro.services.event;

public class LocationRadiusEvent {
    public String radius;
    public int progress;
    public LocationRadiusEvent(String radius,int progress){
        this.radius = radius;
        this.progress = progress;
    }
}
