/*
 * Represents a gift card. The five-argument constructor fills the values a caller supplies:
 * campaign, name, address, postal code and message. The id, account, credit card, payment
 * transaction and timestamp fields are bound only to JSON keys.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GiftCard {

    /**
     * No setters exist, so after construction only deserialization or reflection writes these
     * fields; the timestamps stay raw strings that nothing here parses.
     */
    @JsonProperty("account_id")
    private String accountId;
    
    @JsonProperty("campaign_id")
    private String campaignId;
    
    @JsonProperty("created_at")
    private String createdAt;
    
    @JsonProperty("credit_card_id")
    private String creditCardId;
    
    @JsonProperty("deleted_at")
    private String deletedAt;
    
    private String id;
    
    @JsonProperty("payment_txn_id")
    private String paymentTxnId;
    
    @JsonProperty("updated_at")
    private String updatedAt;
    
    private String name;

    private String address;

    @JsonProperty("postal_code")
    private String postalCode;

    private String message;

    /**
     * No-argument constructor that lets a JSON binder create an instance before filling fields;
     * every field starts null.
     */
    public GiftCard()
    {

    }


    /**
     * Fields not passed in here, such as id, accountId and createdAt, stay null on an object built
     * this way.
     */
    public GiftCard(String campaignId, String name, String address, String postalCode, String message)
    {
        this.campaignId = campaignId;
        this.name = name;
        this.address = address;
        this.postalCode = postalCode;
        this.message =  message;
    }


	public String getId() {
		return id;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getCampaignId() {
		return campaignId;
	}


    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getMessage() {
        return message;
    }

	public String getCreditCardId() {
		return creditCardId;
	}

	public String getPaymentTxnId() {
		return paymentTxnId;
	}

	public String getDeletedAt() {
		return deletedAt;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}


}
