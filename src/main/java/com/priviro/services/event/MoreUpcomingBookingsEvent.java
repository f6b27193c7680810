/*
 * Carries one int, named text, in a public field.
 */
package com.priviro.services.event;

public class MoreUpcomingBookingsEvent {
    public int text;
    public MoreUpcomingBookingsEvent(int text){
        this.text = text;
    }
}
