/*
 * Pairs an Appointment with a string-to-string parameter map; the constructor keeps the map
 * reference it is given, so later changes to that map show through params.
 */
package com.priviro.services.event;

import com.priviro.services.model.Appointment;

import java.util.Map;

public class CheckoutOneTimeEvent {

    public Appointment appointment;
    public Map<String, String> params;
    public CheckoutOneTimeEvent(Appointment appointment, Map<String, String> parameters){
        this.appointment = appointment;
        this.params  = parameters;
    }
}
