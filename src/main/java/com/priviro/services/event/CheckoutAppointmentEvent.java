/*
 * Wraps one Appointment in a public field set by the constructor.
 */
package com.priviro.services.event;

import com.priviro.services.model.Appointment;

public class CheckoutAppointmentEvent {
    public Appointment appointment;
    public CheckoutAppointmentEvent(Appointment appointment){
        this.appointment = appointment;
    }
}
