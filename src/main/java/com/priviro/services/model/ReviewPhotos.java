/*
 * Holds one review photo read from JSON: its id and image string.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ReviewPhotos {

    @JsonProperty("_id")
    public String id;

    @JsonProperty("image")
    public String image;
}
