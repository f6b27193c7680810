/*
 * Has no data; only its type is delivered.
 */
package com.priviro.services.event;

public class LocationSelectedEvent {
    public LocationSelectedEvent(){

    }
}
