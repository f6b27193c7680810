/*
 * Holds a linked member record: user and wallet ids, mobile number, nric, names, email, a type
 * code and three timestamps kept as raw strings.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NtucMember {

    @JsonProperty("_id")
    public String id;


    @JsonProperty("user_id")
    public String userId;

    @JsonProperty("wallet_id")
    public String walletId;


    @JsonProperty("ntuc_mobile_no")
    public String ntucMobileNo;

    @JsonProperty("nric")
    public String nric;

    @JsonProperty("last_name")
    public String lastName;

    @JsonProperty("first_name")
    public String firstName;

    @JsonProperty("email")
    public String email;

    /**
     * description is the only field without an explicit key, so it binds by its Java name.
     */
    public String description;

    @JsonProperty("type")
    public int type;

    /**
     * activatedAt, deactivatedAt and mobileNoVerifiedAt stay null when absent; nothing here parses
     * them into dates.
     */
    @JsonProperty("activated_at")
    public String activatedAt;

    @JsonProperty("deactivated_at")
    public String deactivatedAt;

    @JsonProperty("mobile_no_verified_at")
    public String mobileNoVerifiedAt;
}
