/*
 * Holds one bookable service or profession entry as Jackson reads it from JSON, where annotations
 * map snake_case keys onto fields, plus client-side helper fields for display and selection.
 * Durations and lead times are stored in minutes. setDurationTime converts a time and unit into
 * minutes in duration, and also keeps a display pair normalised to the largest whole unit.
 * leadTimeBookingDisplay and leadTimeBookingUnit split the stored lead time back into a number and
 * a unit, and are meant to be read together. getServiceStatus derives the status from the
 * inherited deactivatedAt and publishedAt fields and caches it in serviceStatus, which toString
 * prints.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.priviro.services.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class Service extends MasterCategory {

    /**
     * Cache of the last getServiceStatus result; it stays 0 (SERVICE_UNPUBLISHED) until that
     * method runs, so toString can show a stale value.
     */
    private int serviceStatus = 0;
    /**
     * Starts as TYPE_SERVICE; the TYPE_* codes from 0 to 4 share one number sequence, so this
     * field can hold any of them.
     */
    public int itemType = TYPE_SERVICE;

    public static final int TYPE_SERVICE = 0;
    public static final int TYPE_PROFESSION = 1;


    /**
     * getServiceStatus only ever produces UNPUBLISHED, PUBLISHED or DEACTIVATED; nothing in this
     * class sets SERVICE_ACTIVATED.
     */
    public static final int SERVICE_UNPUBLISHED = 0;
    public static final int SERVICE_PUBLISHED = 1;
    public static final int SERVICE_ACTIVATED = 2;
    public static final int SERVICE_DEACTIVATED = 3;

    public static final int TYPE_MENU = 2;
    public static final int TYPE_SELECT_HEAD = 3;
    public static final int TYPE_ADDONS = 4;

    /**
     * Units used by the static getLeadTimeBooking and by the leadTimeBooking display methods;
     * setDurationTime reads its unit differently, with 1 as hours and 2 as days.
     */
    public static final int TIME_MINS = 1;
    public static final int TIME_HOUR = 2;
    public static final int TIME_DAYS = 3;

    //Profession
    public String professionId;
    public String nameId;
    public String nameOthers;
    public String menuOthers;
    @JsonProperty("professional_user_id")
    public String professionalUserId;
    @JsonProperty("category_level_1_id")
    public String categoryLevel1Id;
    @JsonProperty("category_level_2_id")
    public String categoryLevel2Id;
    @JsonProperty("category_level_3_id")
    public String categoryLevel3Id;
    public int order;
    public String title;
    @JsonProperty("review_count")
    public int reviews;
    @JsonProperty("rating")
    public double rating;
    @JsonProperty("photos")
    public List<Photo> photo;
    public String currency;
    public Float price = 0f;
    /**
     * Holds minutes once setDurationTime has run; before that it is whatever the duration key
     * gave.
     */
    @JsonProperty("duration")
    public int duration;
    //Duration in minutes
    @JsonProperty("buffer_time_pre")
    public int bufferTimePre;
    @JsonProperty("buffer_time_post")
    public int bufferTimePost;
    @JsonProperty("lead_time_cancellation")
    public int leadTimeCancellation;
    /**
     * Minutes; read only through getLeadTimeBooking() and the two display methods below.
     */
    @JsonProperty("lead_time_booking")
    private int leadTimeBooking;
    public int showDurationTime;
    public int showDurationTimeUnit;
    public int showAdvanceTime;

    @JsonProperty("price_display")
    public String priceDisplay;
    public int quantity;
    public boolean isSelected;
    public String image;

    private int advanceTime;

    //helper variables
    public ArrayList<Photo> photoList;
    public boolean isFavorite;
    public String distance;
    public boolean housecallAvailable;

    public Service() {
        super();
    }

    public void setAdvanceTime(int time, int unit) {

    }

    /**
     * duration gets minutes: unit 1 multiplies by 60, unit 2 by 1440, and any other unit leaves
     * the time unchanged. The display pair is then promoted step by step, so (1440, 0) becomes 24
     * hours and then 1 day, giving unit 2. (120, 0) becomes 2 with unit 1 and stops there, because
     * 2 is not a multiple of 24. A zero time passes both tests and ends with unit 2.
     */
    public void setDurationTime(int time, int unit) {
        duration = time;
        showDurationTime = time;
        showDurationTimeUnit = unit;

        if(showDurationTimeUnit == 1)       duration *= 60;
        else if(showDurationTimeUnit == 2)  duration *= 60*24;

        if((showDurationTimeUnit == 0) && (showDurationTime % 60 == 0)) {
            showDurationTime /= 60;
            showDurationTimeUnit = 1;
        }
        if((showDurationTimeUnit == 1) && (showDurationTime % 24 == 0)) {
            showDurationTime /= 24;
            showDurationTimeUnit = 2;
        }
    }

    /**
     * Deactivation takes priority: a record with both timestamps set reports SERVICE_DEACTIVATED.
     * Each call recomputes the status and overwrites the cached field.
     */
    public int getServiceStatus() {
       if(!Utility.isEmpty(deactivatedAt)) {
           serviceStatus = Service.SERVICE_DEACTIVATED;
       } else if(!Utility.isEmpty(publishedAt)) {
           serviceStatus = Service.SERVICE_PUBLISHED;
       } else {
           serviceStatus = Service.SERVICE_UNPUBLISHED;
       }
       return serviceStatus;
    }

    /**
     * Converts bt into minutes. TIME_HOUR multiplies by 60, TIME_DAYS by 1440, and TIME_MINS or
     * any unknown code returns bt unchanged; for example, (2, TIME_DAYS) gives 2880. Day values
     * above about 1.49 million overflow int.
     */
    public static int getLeadTimeBooking(int bt, int unit) {
        int BookingTime = bt;
        switch (unit) {
            case TIME_HOUR:
                BookingTime = bt * 60;
                break;
            case TIME_DAYS:
                BookingTime = bt * 60 * 24;
                break;
        }
        return BookingTime;
    }

    public int getLeadTimeBooking() {
        return leadTimeBooking;
    }

    /**
     * Returns the lead time in the largest unit that divides it exactly, checking days before
     * hours: 2880 gives 2, 120 gives 2, and 90 stays 90. Zero fails both >= tests and is returned
     * as 0 minutes.
     */
    public int leadTimeBookingDisplay() {
        if(leadTimeBooking>=60*24 && leadTimeBooking%(60*24) ==0)  return leadTimeBooking/(60*24);
        else if(leadTimeBooking>=60 && leadTimeBooking%60 ==0)  return leadTimeBooking/60;
        else return leadTimeBooking;
    }

    /**
     * Runs the same tests in the same order as leadTimeBookingDisplay, so the two agree: 2880
     * gives TIME_DAYS, 120 gives TIME_HOUR and 90 gives TIME_MINS.
     */
    public int leadTimeBookingUnit() {
        if(leadTimeBooking>=60*24 && leadTimeBooking%(60*24) ==0) return TIME_DAYS;
        else if(leadTimeBooking>=60 && leadTimeBooking%60 ==0)  return TIME_HOUR;
        else return TIME_MINS;
    }

    /**
     * Prints the cached serviceStatus without recomputing it, and leaves out priceDisplay and all
     * inherited fields.
     */
    @Override
    public String toString() {
        return "Service{" +
                "serviceStatus=" + serviceStatus +
                ", itemType=" + itemType +
                ", professionId='" + professionId + '\'' +
                ", nameId='" + nameId + '\'' +
                ", nameOthers='" + nameOthers + '\'' +
                ", menuOthers='" + menuOthers + '\'' +
                ", professionalUserId='" + professionalUserId + '\'' +
                ", categoryLevel1Id='" + categoryLevel1Id + '\'' +
                ", categoryLevel2Id='" + categoryLevel2Id + '\'' +
                ", categoryLevel3Id='" + categoryLevel3Id + '\'' +
                ", order=" + order +
                ", title='" + title + '\'' +
                ", reviews=" + reviews +
                ", rating=" + rating +
                ", photo=" + photo +
                ", currency='" + currency + '\'' +
                ", price=" + price +
                ", duration=" + duration +
                ", bufferTimePre=" + bufferTimePre +
                ", bufferTimePost=" + bufferTimePost +
                ", leadTimeCancellation=" + leadTimeCancellation +
                ", leadTimeBooking=" + leadTimeBooking +
                ", showDurationTime=" + showDurationTime +
                ", showDurationTimeUnit=" + showDurationTimeUnit +
                ", showAdvanceTime=" + showAdvanceTime +
                ", quantity=" + quantity +
                ", isSelected=" + isSelected +
                ", image='" + image + '\'' +
                ", advanceTime=" + advanceTime +
                ", photoList=" + photoList +
                ", isFavorite=" + isFavorite +
                ", distance='" + distance + '\'' +
                ", housecallAvailable=" + housecallAvailable +
                '}';
    }
}
