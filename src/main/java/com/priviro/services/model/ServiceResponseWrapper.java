/*
 * Read-only JSON wrapper that pairs a Service with its own id, price texts and timestamps; the
 * fields are private with getters only, so callers can read the values but never change them.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ServiceResponseWrapper {

    @JsonProperty("id")
    private long id;

    /**
     * Arrives as text here, unlike the Float price on Service.
     */
    @JsonProperty("price")
    private String price;

    @JsonProperty("price_display")
    private String price_display;

    @JsonProperty("created_at")
    private String created_at;

    @JsonProperty("updated_at")
    private String updated_at;

    @JsonProperty("service")
    private Service service;

    public long getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getPrice_display() {
        return price_display;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public Service getService() {
        return service;
    }

}
