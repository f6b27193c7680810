/*
 * Holds a credit balance read from JSON, exposed through getters only, with no setters.
 * creditsTotal and creditsUsed arrive as strings while creditsRemaining is a double. Nothing here
 * checks that remaining equals total minus used, so callers must convert the strings themselves
 * before doing arithmetic.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Credits {
    @JsonProperty("_id")
    private String id;

    @JsonProperty("account_id")
    private String accountId;

    private String country;

    @JsonProperty("credits_total")
    private String creditsTotal;

    @JsonProperty("credits_used")
    private String creditsUsed;

    @JsonProperty("deleted_at")
    private String deletedAt;

    @JsonProperty("created_at")
    private String createdAt;

    @JsonProperty("updated_at")
    private String updatedAt;

    /**
     * The only numeric field of the three; it stays 0.0 when the key is absent.
     */
    @JsonProperty("credits_remaining")
    private double creditsRemaining;

    public String getId() {
        return id;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getCountry() {
        return country;
    }

    public String getCreditsTotal() {
        return creditsTotal;
    }

    public String getCreditsUsed() {
        return creditsUsed;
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

    public double getCreditsRemaining() {
        return creditsRemaining;
    }
}
