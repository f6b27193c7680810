/*
 * Holds one bank record read from JSON; toString returns bankName, so the object displays as that
 * name.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Bank {
    @JsonProperty("bank_name")
    public String bankName;

    @JsonProperty("_id")
    public String bankId;

    @JsonProperty("bank_identifier")
    public String bankIdentifier;

    @Override
    public String toString() {
        return bankName;
    }
}
