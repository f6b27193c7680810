/*
 * Models a notification with user and professional ids, text, image, type and action codes, a
 * link, timestamps and two flags.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Notification {

    @JsonProperty("_id")
    public String id;


    @JsonProperty("user_id")
    public String userId;

    @JsonProperty("professional_id")
    public String proId;

    public String message;

    public String name;

    @JsonProperty("image")
    public String userImg;

    /**
     * type and action are plain ints, and no constants for them are defined here.
     */
    public int type;

    public int action;

    public String title;

    @JsonProperty("link")
    public String link;

    @JsonProperty("created_at")
    public String createdAt;

    @JsonProperty("updated_at")
    public String updatedAt;

    @JsonProperty("read_at")
    public String readAt;

    @JsonProperty("booking_master_id")
    public String bookingMasterId;

    /**
     * isRead and isEmpty have no key mapping, while readAt is a separate raw string; nothing here
     * keeps the two in step.
     */
    public boolean isRead;

    public boolean isEmpty;

}
