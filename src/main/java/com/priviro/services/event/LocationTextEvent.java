/*
 * Carries an address String and a distance, also held as a String; both are public.
 */
package com.priviro.services.event;

public class LocationTextEvent {
    public String addressString;
    public String distance;
    public LocationTextEvent(String addressString,String distance){
        this.addressString = addressString;
        this.distance = distance;
    }

}
