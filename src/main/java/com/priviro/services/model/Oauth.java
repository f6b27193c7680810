/*
 * Holds an OAuth token response (user and professional ids, access and refresh tokens, token type
 * and lifetime). Alongside it sit a set of primary copies of those values and a map of further
 * Oauth entries keyed by string. Only the JSON-mapped fields are bound to response keys.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

public class Oauth {

    /**
     * primaryUserToken and its timestamp have no key mapping; the timestamp is a string that
     * nothing here parses.
     */
    public String primaryUserToken;
    public String primaryUserTokenTimeStamp;

    //primary fields (to store backup if any)
    public String primaryUserId;
    public String primaryProfessionalId;
    public String primaryRefreshToken;
    public String primaryTokenExpiresIn;

    public String primaryProfessionalUsername;
    public String primaryProfessionalEmail;
    public String primaryProfessionalImage;

    @JsonProperty("user_id")
    public String userId;

    @JsonProperty("professional_id")
    public String professionalId;

    @JsonProperty("access_token")
    public String accessToken;

    @JsonProperty("token_type")
    public String tokenType;

    /**
     * expiresIn is a primitive long, so a missing key reads as 0.
     */
    @JsonProperty("expires_in")
    public long expiresIn;

    @JsonProperty("refresh_token")
    public String refreshToken;

    //Multi List
    public HashMap<String, Oauth> secondaryProList;

    /**
     * Prints only the six JSON-mapped fields and leaves out the primary fields and
     * secondaryProList, so objects that differ only there print alike.
     */
    @Override
    public String toString() {
        return "Oauth{" +
                "accessToken='" + accessToken + '\'' +
                ", tokenType='" + tokenType + '\'' +
                ", expiresIn=" + expiresIn +
                ", refreshToken='" + refreshToken + '\'' +
                ", userId='" + userId + '\'' +
                ", professionalId='" + professionalId + '\'' +
                '}';
    }
}
