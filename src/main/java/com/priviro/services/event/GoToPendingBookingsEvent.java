/*
 * Marker event with no fields and an empty constructor.
 */
package com.priviro.services.event;

public class GoToPendingBookingsEvent {
    public GoToPendingBookingsEvent(){
    }
}
