/*
 * Upgrade cost breakdown read from JSON: credits used and refunded, the amount to charge and the
 * total, each as a number with a matching display string, plus lists of purchase and refund items.
 * The nested Purchases and Refunds classes are static, so Jackson can build them without an outer
 * instance. Each item carries a title, type, slug, duration text and amount.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class UpgradePriceEstimate {
    /**
     * The *_display strings come already formatted in the JSON, and nothing here derives them from
     * the numbers, so the two can differ.
     */
    @JsonProperty("credits_to_use")
    public double creditsToUse;

    @JsonProperty("credits_to_use_display")
    public String creditsToUseDisplay;

    @JsonProperty("credits_to_refund")
    public double creditsToRefund;

    @JsonProperty("credits_to_refund_display")
    public String creditsToRefundDisplay;

    @JsonProperty("price_to_charge")
    public double priceToCharge;

    @JsonProperty("total_price")
    public double totalPrice;

    @JsonProperty("total_price_display")
    public String totalPriceDisplay;

    /**
     * Mapped from duration_display, the same key that the nested classes use for their own
     * durationDisplay.
     */
    @JsonProperty("duration_display")
    public String totalDurationDisplay;

    @JsonProperty("price_to_charge_display")
    public String priceToChargeDisplay;

    @JsonProperty("plan_to_upgrade_title_display")
    public String planToUpgradeTitle;

    @JsonProperty("purchases")
    public List<Purchases> purchaseList;

    @JsonProperty("refunds")
    public List<Refunds> refundList;

    public static class Refunds {

        @JsonProperty("title")
        public String title;

        @JsonProperty("duration_display")
        public String durationDisplay;

        @JsonProperty("amount_to_refund")
        public double refundAmount;

        @JsonProperty("amount_to_refund_display")
        public String refundAmountDisplay;

        @JsonProperty("type")
        public String type;

        @JsonProperty("slug")
        public String slug;
    }

    public static class  Purchases {

        @JsonProperty("title")
        public String title;

        @JsonProperty("duration_display")
        public String durationDisplay;

        /**
         * Reads the same price_to_charge key as the top-level priceToCharge, but stores it in
         * priceCharge.
         */
        @JsonProperty("price_to_charge")
        public double priceCharge;

        @JsonProperty("price_to_charge_display")
        public String priceChargeDisplay;

        @JsonProperty("type")
        public String type;

        @JsonProperty("slug")
        public String slug;

    }

}
