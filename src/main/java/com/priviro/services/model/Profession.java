/*
 * A MasterCategory that adds a level, a category id and the ServiceMenu list read from
 * level_2_categories.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Profession extends MasterCategory {
    public int level;

    @JsonProperty("category_id")
    public String categoryId;

    @JsonProperty("level_2_categories")
    public List<ServiceMenu> serviceMenus;
}
