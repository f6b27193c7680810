/*
 * Holds booking details in public fields that callers fill in directly.
 */
package com.priviro.services.event;

import com.priviro.services.model.Professional;
import com.priviro.services.model.Service;

import java.util.List;

public class BookServiceEvent {

    public List<Service> selectedList;
    public boolean isBooking;
    public boolean fromSearchResult;
    public int maxBookingLeadTime;
    public Professional professional;
    public String concatenatedServiceNames;
    public int totalDuration;
    public int totalServiceDuration;
    public boolean toReturn;
    public double totalServicePrice;
    public double serviceLat;
    public double serviceLng;

    /**
     * Sets only the Professional and toReturn; every other field keeps its Java default (null,
     * false, 0 or 0.0) until a caller assigns it.
     */
    public BookServiceEvent(Professional professional, boolean toReturn){
        this.professional = professional;
        this.toReturn = toReturn;
    }

}
