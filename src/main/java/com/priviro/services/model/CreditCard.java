/*
 * Holds a saved card read from JSON, exposing the card number, holder name, issuer and status
 * through getters, plus a type that callers set. getLastFourDigitInCreditCard and
 * getIssuerWithLastFourDigitInCreditCard build short labels from the stored number and issuer.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CreditCard {
    @JsonProperty("_id")
    public String id;

    @JsonProperty("credit_card_no")
    private String creditCardNo;

    @JsonProperty("full_name")
    private String fullName;

    private String status;

    @JsonProperty("created_at")
    private String createdAt;

    @JsonProperty("updated_at")
    private String updatedAt;

    private int type;
    public String info;
    public String expiry;

    @JsonProperty("account_id")
    private long accountId;

    @JsonProperty("issuer")
    private String issuer;

    public String getIssuer() {
        return issuer;
    }

    public String getCreditCardNo() {
        return creditCardNo;
    }

    public String getFullName() {
        return fullName;
    }

    public String getStatus() {
        return status;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public long getAccountId() {
        return accountId;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Requires a non-null creditCardNo. A number shorter than four characters yields "".
     */
    public String getLastFourDigitInCreditCard() {
        if (creditCardNo.length() >= 4)
            return creditCardNo.substring(creditCardNo.length() - 4);
        return "";
    }

    /**
     * For issuer "abc" and a number ending in 1234 this returns "abc-1234"; a null issuer prints
     * as "null-1234".
     */
    public String getIssuerWithLastFourDigitInCreditCard() {
        return issuer+"-"+getLastFourDigitInCreditCard();
    }

    public static int TYPE_CC = 0;
    public static int TYPE_NEW = 1;
}
