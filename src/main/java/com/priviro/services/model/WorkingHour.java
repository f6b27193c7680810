package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WorkingHour extends CalendarItem {
    /** WorkingHour notes **/
    public String notes;

    /** Whether the user is working on that day **/
    public boolean isWorking;

    /** status of WorkingHour **/
    public int status;

    /** day that this WorkingHour is for **/
    public int day;

    /**
     * dayOfWeek is read from the JSON key "day_of_week". day and isWorking map under their own
     * field names.
     */
    @JsonProperty("day_of_week")
    public int dayOfWeek;

    /** owner of the WorkingHour **/
    @JsonProperty("owner_user_id")
    public String ownerUserId;

    @JsonProperty("professional_id")
    public String professionalId;
}
