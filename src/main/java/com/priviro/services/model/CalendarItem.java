/*
 * Describes one row of a calendar or payout list, such as a booking, block, opening, header or
 * filler entry, chosen by type. Jackson fills the id, the raw start and end strings and the
 * timestamps through @JsonProperty. The split hour, minute, day, month and year fields, the show
 * strings and the flags carry no JSON annotation.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CalendarItem {
    //Type of Calendar Item
    public static final int TYPE_BOOKING = 0;
    public static final int TYPE_BLOCK = 1;
    public static final int TYPE_OPENING = 2;
    public static final int TYPE_HEADER = 3;
    public static final int TYPE_SUBHEADER = 4;
    public static final int TYPE_EMPTY = 5;
    /**
     * The payout and load-more types use values from 100 up, kept apart from the 0 to 5 range of
     * the ordinary calendar entries.
     */
    public static final int TYPE_PAYOUT_HEADER = 100;
    public static final int TYPE_LOAD_MORE = 101;
    public static final int TYPE_PAYOUT_SECTION_HEADER = 102;

    //Time stuff
    public int startHour;
    public int startMin;
    public int startDay;
    public int startMonth;
    public int startYear;

    public int endHour;
    public int endMin;
    public int endDay;
    public int endMonth;
    public int endYear;

    public int duration;

    //POJO from API
    @JsonProperty("_id")
    public String id;
    @JsonProperty("start")
    public String start;
    @JsonProperty("end")
    public String end;
    @JsonProperty("start_time")
    public String startTime;
    @JsonProperty("end_time")
    public String endTime;
    @JsonProperty("start_date")
    public String startDate;
    @JsonProperty("end_date")
    public String endDate;
    @JsonProperty("created_at")
    public String createdAt;
    @JsonProperty("updated_at")
    public String updatedAt;
    @JsonProperty("deleted_at")
    public String deletedAt;

    //Priviro data
    public int type = TYPE_BOOKING;

    public String showEnd;
    public String showStart;
    public String desc;
    public String showDay;

    @JsonProperty("coupon")
    public Coupon coupon;

    @JsonProperty("notes")
    public String notes;

    public boolean overrideEnable = false;
    public boolean isAllDay;

    public static final int DISPLAY_ID_CHAR_MAX = 6;

    public CalendarItem() {
    }
}
