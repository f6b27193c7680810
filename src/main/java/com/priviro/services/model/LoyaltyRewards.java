/*
 * Holds loyalty points, credits, link points and a status, with each numeric value paired with a
 * display string from JSON.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LoyaltyRewards {

    /**
     * status takes one of these three codes; a missing key leaves 0, which matches none of them.
     */
    public static final int STATUS_ESTIMATED = 1;
    public static final int STATUS_PENDING = 2;
    public static final int STATUS_EARNED = 3;

    @JsonProperty("points")
    public int points;

    @JsonProperty("points_display")
    public String pointsDisplay;

    /**
     * credits is a float, so fractional values survive, whereas points and linkPoints are ints.
     */
    @JsonProperty("credits")
    public float credits;

    @JsonProperty("credits_display")
    public String creditsDisplay;

    @JsonProperty("link_points")
    public int linkPoints;

    @JsonProperty("link_points_display")
    public String linkPointsDisplay;

    @JsonProperty("status")
    public int status;

}
