/*
 * Discovery payload read from JSON: lists of last reviewed artists, last booked artists and
 * trendings, mapped by snake_case keys.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DiscoveryData {

    @JsonProperty("last_reviewed_artists")
    public List<Professional> lastReviewedArtists;
    @JsonProperty("last_booked_artists")
    public List<LastBookedArtist> lastBookedArtists;
    @JsonProperty("trendings")
    public List<Trendings> trendings;
}
