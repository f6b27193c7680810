/*
 * A user record read from JSON that also serves as a search result row; type selects the row kind
 * from the TYPE_* codes and defaults to TYPE_NORMAL.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashMap;
import java.util.List;

public class User {
    
    //============================================================================================================================
    // SEARCH TYPES
    public static int TYPE_EMPTY        = -1;
    public static int TYPE_NORMAL       = 0;
    public static int TYPE_HEADER       = 1;
    public static int TYPE_SUBHEADER    = 2;
    public static int TYPE_PREMIUM_AD   = 3;

    public int type = TYPE_NORMAL;
    
    public int searchResultType;
    @JsonProperty("_id")
    public String id;
    @JsonProperty("first_name")
    public String firstName;
    @JsonProperty("last_name")
    public String lastName;
    @JsonProperty("username")
    public String username;

    /**
     * Each phone or email entry is a map from string to string, and LinkedHashMap keeps the keys
     * in the order they were read.
     */
    public List<LinkedHashMap<String, String>> phones;
    public List<LinkedHashMap<String, String>> emails;

    /**
     * userImg takes the image key; photo is a separate field.
     */
    @JsonProperty("image")
    public String userImg;
    public String photo;

    public String name;
    public String email;
    @JsonProperty("created_at")
    public String createdAt;
    @JsonProperty("updated_at")
    public String updatedAt;
}
