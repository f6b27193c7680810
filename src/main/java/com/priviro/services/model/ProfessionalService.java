/*
 * Holds one category node from the categories endpoint, with "_id" and "name" read into id and
 * title. Nested levels can arrive under level_2_categories or level_3_categories. toString returns
 * the title so that list widgets can show it.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ProfessionalService {

    @JsonProperty("_id")
    private String id;

    @JsonProperty("name")
    private String title;

    @JsonProperty("level_2_categories")
    public List<ProfessionalService> level_2_categories;

    @JsonProperty("level_3_categories")
    public List<ProfessionalService> level_3_categories;

    /**
     * Carries no annotation, and getChild returns only this list, not either of the level lists
     * read from JSON.
     */
    public List<ProfessionalService> child;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ProfessionalService> getChild() {
        return child;
    }

    // Shown by the ArrayAdapter spinners
    @Override
    public String toString() {
        return title;
    }
}
