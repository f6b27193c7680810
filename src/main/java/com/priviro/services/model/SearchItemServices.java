/*
 * Extends Service with a type code and an embedded professional read from the "professional" key.
 * It exposes fields inherited from Service through getters, and setTitle lets callers replace the
 * title. getServiceDetails and getSearchItemServices read their results into this type.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SearchItemServices extends Service {

    public int type;

    @JsonProperty("professional")
    public Professional professional;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    /**
     * Returns a boxed Float, while getDuration and getBufferTimePost return ints.
     */
    public Float getPrice() {
        return price;
    }

    public String getPriceDisplay() {
        return priceDisplay;
    }

    public int getDuration() {
        return duration;
    }

    public int getBufferTimePost() {
        return bufferTimePost;
    }

    public Professional getProfessional() {
        return professional;
    }
}
