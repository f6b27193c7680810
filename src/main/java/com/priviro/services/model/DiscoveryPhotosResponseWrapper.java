/*
 * Deserialization target for a discovery photo response: the "results" array becomes the photos
 * list, which is null when the key is absent.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DiscoveryPhotosResponseWrapper {
    @JsonProperty("results")
    List<DiscoveryPhoto> photos;

    public DiscoveryPhotosResponseWrapper() {
    }

    public List<DiscoveryPhoto> getPhotos() {
        return photos;
    }
}
