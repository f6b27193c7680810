/*
 * Jackson-mapped plan price estimate. Each money or duration value arrives as a number plus a
 * separately sent display string, and nothing here derives one from the other.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PlanEstimate {

    @JsonProperty("_id")
    public String id;

    /**
     * Unlike the charge, credits and total amounts, which are doubles, this is an int.
     */
    @JsonProperty("price_per_month")
    public int price;

    @JsonProperty("slug")
    public String slug;

    @JsonProperty("title")
    public String title;

    @JsonProperty("price_to_charge")
    public double priceCharge;

    @JsonProperty("credits_to_use")
    public double creditsToUse;

    @JsonProperty("price_per_month_display")
    public String priceDisplay;

    @JsonProperty("credits_to_use_display")
    public String creditsToUseDisplay;

    @JsonProperty("price_to_charge_display")
    public String priceChargeDisplay;

    @JsonProperty("duration_days")
    public int durationDays;

    @JsonProperty("duration_multiplier_display")
    public String durationMultiplierDisplay;

    @JsonProperty("total_price")
    public double totalPrice;

    @JsonProperty("total_price_display")
    public String totalPriceDisplay;

    @JsonProperty("billing_cycle_display")
    public String billingCycleDisplay;
}
