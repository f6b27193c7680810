/*
 * Holds one announcement read by Jackson, with the keys "_id", "web_url" and "deeplink_url" mapped
 * onto camel-case fields.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AnnouncementData {

    @JsonProperty("_id")
    public String id;

    public String image;

    public String title;

    public String description;

    @JsonProperty("web_url")
    public String webUrl;

    @JsonProperty("deeplink_url")
    public String deeplinkUrl;
}
