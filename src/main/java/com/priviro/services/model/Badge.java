/*
 * Reads a badge whose display data sits in a nested "badge_detail" object. Jackson fills the
 * private annotated fields directly, and callers reach them only through the getters.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Badge {

    @JsonProperty("badge_detail")
    private BadgeDetail badgeDetail;

    public BadgeDetail getBadgeDetail() {
        return badgeDetail;
    }

    public static class BadgeDetail {

        @JsonProperty("image")
        private String image;

        @JsonProperty("background_color")
        private String backgroundColor;

        public String getImage() {
            return image;
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }
    }
}
