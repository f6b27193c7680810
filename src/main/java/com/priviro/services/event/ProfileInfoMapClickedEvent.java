/*
 * Holds a map URL string, fixed at construction in a final field and readable only through
 * getGoogleMapsUrl.
 */
package com.priviro.services.event;

public class ProfileInfoMapClickedEvent {

    private final String googleMapsUrl;

    public ProfileInfoMapClickedEvent(String googleMapsUrl) {
        this.googleMapsUrl = googleMapsUrl;
    }

    public String getGoogleMapsUrl() {
        return googleMapsUrl;
    }
}
