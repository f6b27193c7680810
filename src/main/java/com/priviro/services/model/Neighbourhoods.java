/*
 * Id and name pair for a neighbourhood, read from "_id" and "name".
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Neighbourhoods {
    @JsonProperty("_id")
    public String id;

    @JsonProperty("name")
    public String name;
}
