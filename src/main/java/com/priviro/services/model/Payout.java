/*
 * Models a payout row with its amount, method, notes, transaction and booking ids, admin and
 * professional ids, and timestamps. The type constants let one list hold items, headers and
 * subheaders together.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

public class Payout {

    /**
     * The header and subheader codes sit well away from TYPE_ITEM, and a type of 0, the int
     * default, means an item.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_HEADER = 1000;
    public static final int TYPE_SUBHEADER = 1200;

    @JsonProperty("_id")
    public String id;

    @JsonProperty("payout_at")
    public String payoutAt;

    /**
     * payoutDate is a Date held next to the raw payoutAt string; nothing in this class converts
     * one into the other.
     */
    public Date payoutDate;

    public int type;

    public Account admin;

    @JsonProperty("admin_user_id")
    public String adminUserId;

    /**
     * "booking_id" maps to a list, so one payout can reference several bookings.
     */
    @JsonProperty("booking_id")
    public List<String> bookingId;

    @JsonProperty("transaction_id")
    public String transactionId;

    public String notes;

    /**
     * amount is a String rather than a number, and amountDisplay holds its formatted form.
     */
    public String amount;

    public String method;

    @JsonProperty("method_name")
    public String methodName;

    @JsonProperty("amount_display")
    public String amountDisplay;

    @JsonProperty("professional_user_id")
    public String professionalUserId;

    @JsonProperty("professional_id")
    public String professionalId;

    @JsonProperty("created_at")
    public String createdAt;

    @JsonProperty("updated_at")
    public String updatedAt;

    public String image;


}
