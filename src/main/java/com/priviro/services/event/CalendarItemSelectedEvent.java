/*
 * Carries one CalendarItem, which the constructor stores in a public field that callers can read
 * or replace.
 */
package com.priviro.services.event;

import com.priviro.services.model.CalendarItem;

public class CalendarItemSelectedEvent {

    public CalendarItem calendarItem;

    public CalendarItemSelectedEvent(CalendarItem calendarItem){
        this.calendarItem = calendarItem;
    }
}
