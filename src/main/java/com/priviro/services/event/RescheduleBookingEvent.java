/*
 * Carries one Appointment reference, kept as given in a public field set by the constructor.
 */
package com.priviro.services.event;

import com.priviro.services.model.Appointment;

public class RescheduleBookingEvent {
    public Appointment appointment;

    public RescheduleBookingEvent(Appointment appointment) {
        this.appointment = appointment;
    }
}
