/*
 * Payment record for an offer, read from JSON: the card used, credits spent, total and charged
 * amounts, each with a preformatted display string, and when the charge happened.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DealPayment {

    @JsonProperty("credit_card")
    public CreditCard creditCard;
    @JsonProperty("credits_used")
    public int creditsUsed;
    @JsonProperty("credits_used_display")
    public String creditsUsedDisplay;
    /**
     * Held as a String, while priceCharged is an int that reads 0 when absent.
     */
    @JsonProperty("total_amount")
    public String totalAmount;
    @JsonProperty("total_amount_display")
    public String totalAmountDisplay;
    @JsonProperty("action_at")
    public String chargedAt;
    @JsonProperty("price_charged_display")
    public String priceChargedDisplay;
    @JsonProperty("price_charged")
    public int priceCharged;

}
