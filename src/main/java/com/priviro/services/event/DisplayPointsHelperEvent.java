/*
 * Carries no data; the event's type alone is the signal.
 */
package com.priviro.services.event;

public class DisplayPointsHelperEvent {
    public DisplayPointsHelperEvent() {
    }
}
