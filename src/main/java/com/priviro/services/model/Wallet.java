/*
 * Plain data holder for a user's wallet, filled by Jackson from JSON whose snake_case keys the
 * @JsonProperty annotations map onto camelCase fields. Most balances come in pairs: a double for
 * calculations and a matching String for display.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Wallet {

	public List<Coupon> coupons;

    @JsonProperty("_id")
    public String id;

    @JsonProperty("created_at")
	public String createdAt;

	public String country;

    @JsonProperty("credits_pending")
	public double creditsPending;

    @JsonProperty("credits_pending_display")
	public String creditsPendingDisplay;

    @JsonProperty("credits_remaining")
	public double creditsRemaining;

    @JsonProperty("credits_remaining_display")
	public String creditsRemainingDisplay;

    @JsonProperty("credits_total")
	public double creditsTotal;

    @JsonProperty("credits_total_display")
	public String creditsTotalDisplay;

    @JsonProperty("credits_used")
	public double creditsUsed;

    @JsonProperty("credits_used_display")
	public String creditsUsedDisplay;

    @JsonProperty("points_pending")
	public double pointsPending;

    @JsonProperty("points_pending_display")
	public String pointsPendingDisplay;

    @JsonProperty("points_remaining")
	public double pointsRemaining;

    @JsonProperty("points_remaining_display")
	public String pointsRemainingDisplay;

    @JsonProperty("upcoming_expiry_credits")
	public double upcomingExpiryCredits;

    @JsonProperty("upcoming_expiry_credits_display")
	public String upcomingExpiryCreditsDisplay;

    /**
     * Only the display form of the days-until-expiry value is mapped, so this field is a String
     * and holds no number to compute with.
     */
    @JsonProperty("upcoming_expiry_in_days_display")
	public String upcomingExpiryDays;

    @JsonProperty("upcoming_expiry_points")
	public double upcomingExpiryPoints;

    @JsonProperty("upcoming_expiry_points_display")
	public String upcomingExpiryPointsDisplay;

    @JsonProperty("updated_at")
	public String updatedAt;

    @JsonProperty("user_id")
	public String userId;

}
