/*
 * Holds a user account as read from JSON by Jackson, with each field bound to its snake_case key
 * through @JsonProperty where the names differ. It carries names, contact details with their
 * verification times, the linked professional id, referral data, the wallet, and the tier with its
 * spend and goal figures. The id, first name and image fields are private and are read through
 * getters; the other fields are public.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Account {

    /**
     * Jackson fills this private field through the annotation; callers read it through getId.
     */
    @JsonProperty("_id")
    private String id;

    @JsonProperty("first_name")
    private String first_name;

    @JsonProperty("last_name")
    public String last_name;

    @JsonProperty("image")
    private String image;

    public String email;

    @JsonProperty("mobile_no")
    public String mobile_no;

    @JsonProperty("email_verified_at")
    public String emailVerifiedAt;

    @JsonProperty("mobile_no_verified_at")
    public String mobileNoVerifiedAt;

    @JsonProperty("professional_id")
    public String professionalId;

    @JsonProperty("admin_at")
    public String adminAt;

    @JsonProperty("referral_code")
    public String referralCode;
    @JsonProperty("referrer_coupon")
    public Coupon referrerCoupon;

    public Wallet wallet;

    @JsonProperty("is_carclub_connected")
    public boolean isCarclubConnected;

    public int tier;

    @JsonProperty("anniversary_date")
    public String anniversaryDate;

    @JsonProperty("amount_spent_display")
    public String amountSpentDisplay;

    @JsonProperty("goal_amount")
    public int goalAmount;

    @JsonProperty("goal_amount_display")
    public String goalAmountDisplay;

    @JsonProperty("payout_spend")
    public int payoutSpend;

    @JsonProperty("checkout_spend")
    public int checkoutSpend;

    @JsonProperty("extra_spend")
    public int extraSpend;

    @JsonProperty("gems_multiplier")
    public int gemsMultiplier;

    public String getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getImage() {
        return image;
    }
}
