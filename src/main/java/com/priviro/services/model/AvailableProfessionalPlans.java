/*
 * Describes one subscription plan returned by getAvailablePlans; the JSON keys "title" and
 * "price_per_month_display" land in planTitle and priceDisplay.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AvailableProfessionalPlans {

    @JsonProperty("slug")
    public String slug;

    @JsonProperty("title")
    public String planTitle;

    @JsonProperty("display_image")
    public String displayImage;

    @JsonProperty("display_description")
    public String displayDescription;

    @JsonProperty("saving_description")
    public String savingDescription;

    @JsonProperty("price_per_month_display")
    public String priceDisplay;

    /**
     * Not annotated, so these are read only from keys named exactly upgrade and downgrade.
     */
    public boolean upgrade;
    public boolean downgrade;
}
