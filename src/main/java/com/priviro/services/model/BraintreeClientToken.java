/*
 * Holds the client_token value read from a JSON response.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BraintreeClientToken {
    @JsonProperty("client_token")
    public String clientToken;
}
