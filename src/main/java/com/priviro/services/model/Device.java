/*
 * Device record read from JSON: its id, owning user's id, type and identifier.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Device {

    @JsonProperty("_id")
    public String id;
    @JsonProperty("user_id")
    public String userId;
    public String type;
    public String identifier;
}
