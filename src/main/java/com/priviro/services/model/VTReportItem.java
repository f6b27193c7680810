/*
 * One metric's values for month to date, last month, this month and year to date, all kept as
 * strings from JSON.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VTReportItem {
    @JsonProperty("month_to_date")
    public String monthToDate;

    @JsonProperty("last_month")
    public String lastMonth;

    @JsonProperty("this_month")
    public String thisMonth;

    @JsonProperty("year_to_date")
    public String yearToDate;
}
