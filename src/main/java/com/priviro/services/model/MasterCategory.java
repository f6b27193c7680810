/*
 * Models a category with a name, description, lifecycle timestamps kept as raw strings, and an
 * owning professional id.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MasterCategory {

    /**
     * No field in this class holds these TYPE codes; they are constants for classifying
     * categories.
     */
    public static final int TYPE_SERVICE = 0;
    public static final int TYPE_PROFESSION = 1;
    public static final int TYPE_MENU = 2;

    @JsonProperty("_id")
    public String id;

    public String name;

    public String description;

    @JsonProperty("created_at")
    public String createdAt;

    @JsonProperty("updated_at")
    public String updatedAt;

    /**
     * deactivatedAt and publishedAt stay null when their keys are absent.
     */
    @JsonProperty("deactivated_at")
    public String deactivatedAt;

    @JsonProperty("published_at")
    public String publishedAt;

    @JsonProperty("professional_id")
    public String professionalId;
}
