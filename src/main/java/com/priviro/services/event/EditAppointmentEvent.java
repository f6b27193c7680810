/*
 * Carries one Appointment in a public field set by the constructor.
 */
package com.priviro.services.event;

import com.priviro.services.model.Appointment;

public class EditAppointmentEvent {
    public Appointment appointment;
    public EditAppointmentEvent(Appointment appointment){
        this.appointment = appointment;
    }
}
