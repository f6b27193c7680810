/*
 * Wraps a single Appointment in a public field assigned by the constructor.
 */
package com.priviro.services.event;

import com.priviro.services.model.Appointment;

public class AppointmentNoShowEvent {
    public Appointment appointment;
    public AppointmentNoShowEvent(Appointment appointment){
        this.appointment = appointment;
    }
}
