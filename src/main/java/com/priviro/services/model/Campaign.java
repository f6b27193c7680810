/*
 * Holds one discount campaign as the API sends it. It carries usage limits and counts, the
 * discount amount and type, a spend minimum, start, end and publish times as raw strings, and
 * aggregate counters such as gmv_count and redeem_count. Fields without an annotation, such as
 * country, name, description and type, bind, if at all, by their own names. Nothing here computes
 * a value; callers read the public fields directly.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Campaign {
    @JsonProperty("_id")
    public String id;
    public String country;
    @JsonProperty("new_booking_count")
    public int newBookingCount;
    public String name;
    public String description;
    @JsonProperty("discount_amount")
    public double discountAmount;
    @JsonProperty("discount_type")
    public int discountType;
    @JsonProperty("usage_min_spend")
    public double usageMinSpend;
    @JsonProperty("usage_limit")
    public int usageLimit;
    @JsonProperty("usage_count")
    public int usageCount;
    @JsonProperty("start_at")
    public String startAt;
    @JsonProperty("end_at")
    public String endAt;
    @JsonProperty("created_at")
    public String createdAt;
    @JsonProperty("updated_at")
    public String updatedAt;
    @JsonProperty("published_at")
    public String publishedAt;
    @JsonProperty("gmv_count")
    public double gmvCount;
    @JsonProperty("cpa_count")
    public double cpaCount;
    @JsonProperty("revenue_count")
    public double revenueCount;
    @JsonProperty("discount_count")
    public double discountCount;
    @JsonProperty("cac_count")
    public double cacCount;
    @JsonProperty("code_count")
    public double codeCount;
    @JsonProperty("discount_expire_at")
    public String discountExpireAt;
    @JsonProperty("booking_count")
    public int bookingCount;
    @JsonProperty("new_discount_count")
    public double newDiscountCount;
    @JsonProperty("redeem_count")
    public int redeemCount;
    public int type;
    /**
     * The owning professional's id comes from deal_belongs_to_professional_id. usageProIds lists
     * professional ids from usage_professional_id and stays null when that key is absent.
     */
    @JsonProperty("deal_belongs_to_professional_id")
    public String dealProId;
    @JsonProperty("usage_professional_id")
    public List<String> usageProIds;
}
