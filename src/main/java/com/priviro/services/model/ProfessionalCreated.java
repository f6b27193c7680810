/*
 * Holds the JSON reply returned when a professional record is created: its own id, the owning user
 * id and its two timestamp strings.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProfessionalCreated {

    @JsonProperty("_id")
    public String id;

    @JsonProperty("user_id")
    public String userId;

    @JsonProperty("created_at")
    public String createdAt;

    @JsonProperty("updated_at")
    public String updatedAt;

}
