/*
 * Report figures read from JSON, each metric a VTReportItem of period values, with the currency
 * symbol kept separately; revenue and revenue per hour each have a raw item and a display item.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VTReport {

    @JsonProperty("currency_symbol")
    public String currencySymbol;

    public VTReportItem bookings;

    public VTReportItem hours;

    public VTReportItem revenue;

    @JsonProperty("revenue_display")
    public VTReportItem revenueDisplay;

    @JsonProperty("revenue_per_hour")
    public VTReportItem revenuePerHour;

    @JsonProperty("revenue_per_hour_display")
    public VTReportItem revenuePerHourDisplay;
}
