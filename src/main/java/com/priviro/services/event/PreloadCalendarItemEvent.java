/*
 * Carries a single CalendarItem, handed to the constructor and kept unchanged in the public field
 * s.
 */
package com.priviro.services.event;

import com.priviro.services.model.CalendarItem;

public class PreloadCalendarItemEvent {

    public CalendarItem s;

    public PreloadCalendarItemEvent(CalendarItem calendarItem) {
        this.s = calendarItem;
    }
}
