/*
 * Holds a professional's credit balance as total, usable and used amounts. Each amount arrives
 * twice: as a double for arithmetic and as a ready-formatted display string.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProfessionalCredits {

    /**
     * The numeric and `_display` fields are separate JSON keys, so nothing here keeps them in step
     * with each other.
     */
    @JsonProperty("total_credits")
    public double totalCredits;

    @JsonProperty("total_credits_display")
    public String totalCreditsDisplay;

    @JsonProperty("usable_credits")
    public double usableCredits;

    @JsonProperty("usable_credits_display")
    public String usableCreditsDisplay;

    @JsonProperty("used_credits")
    public double usedCredits;

    @JsonProperty("used_credits_display")
    public String usedCreditsDisplay;
}
