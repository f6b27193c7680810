/*
 * Carries a longitude and a latitude as doubles; the constructor takes longitude first.
 */
package com.priviro.services.event;

public class LocationFilterEvent {
    public double currLng;
    public double currLat;
    public LocationFilterEvent(double currLng,double currLat){
        this.currLng = currLng;
        this.currLat = currLat;
    }
}
