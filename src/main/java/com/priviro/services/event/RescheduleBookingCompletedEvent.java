/*
 * Carries one Appointment reference, kept as given in a public field set by the constructor.
 */
package com.priviro.services.event;

import com.priviro.services.model.Appointment;

public class RescheduleBookingCompletedEvent {

    public Appointment appointment;

    public RescheduleBookingCompletedEvent(Appointment appointment) {
        this.appointment = appointment;
    }
}
