/*
 * A menu node read from JSON that points to its category and parent by id and holds the services
 * listed under it.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ServiceMenu extends MasterCategory {

    public int level;
    @JsonProperty("category_id")
    public String categoryId;
    @JsonProperty("parent_id")
    public String parentId;
    public List<Service> services;
}
