/*
 * Pairs an Appointment with a map of string parameters; both are stored by reference in public
 * fields, so changes to the passed map stay visible.
 */
package com.priviro.services.event;

import com.priviro.services.model.Appointment;

import java.util.Map;

public class CheckoutOptionsEvent {

    public Appointment appointment;

    public Map<String, String> params;

    public CheckoutOptionsEvent(Appointment appointment, Map<String, String> params) {
        this.appointment = appointment;
        this.params = params;
    }
}
