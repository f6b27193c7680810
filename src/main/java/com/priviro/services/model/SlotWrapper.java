/*
 * Availability window read from JSON: start, end and earliest start dates as strings, plus a map
 * from each day key to that day's slot strings.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

public class SlotWrapper {

    @JsonProperty("start_date")
    public String startDate;

    @JsonProperty("end_date")
    public String endDate;

    @JsonProperty("earliest_start_date")
    public String earliestStartDate;

    /**
     * Filled from the days object; if the key is absent, it stays null.
     */
    @JsonProperty("days")
    public Map<String, List<String>> slots;

}
