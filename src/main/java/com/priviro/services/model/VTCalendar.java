/*
 * One calendar day read from JSON: its date string, the bookings on it, and the blocked and open
 * working-hour rules.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class VTCalendar {
    public String date;

    public List<Appointment> bookings;

    @JsonProperty("blocked_rules")
    public List<WorkingHour> blockedRules;

    @JsonProperty("open_rules")
    public List<WorkingHour> openRules;
}
