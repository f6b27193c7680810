/*
 * Generic envelope for server replies: a typed `data` payload along with message and error
 * strings, per-field error lists, pagination numbers and unread counters. Callers read the payload
 * through getData and check the other fields as they need.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

public class ResponseWrapper<T> {

    public String message;

    public String error;

    @JsonProperty("error_description")
    public String errorDescription;

    @JsonProperty("client_version")
    public String clientVersion;

    /**
     * Each key maps to a list of message strings; the map is null when the reply carries no
     * "errors".
     */
    public Map<String, List<String>> errors;

    /**
     * Private, with a getter and no setter, so callers can read the payload but cannot replace it.
     */
    private T data;

    @JsonProperty("total_count")
    public int totalCount;

    /**
     * Mapped from the key "total"; it is separate from `totalCount`, which comes from
     * "total_count".
     */
    public int total;

    @JsonProperty("unread_notification_count")
    public int unreadNotificationCount;

    @JsonProperty("unread_message_count")
    public int unreadMessageCount;

    @JsonProperty("unread_chat_count")
    public int unreadChatCount;

    @JsonProperty("new_notification_count")
    public int newNotificationCount;

    @JsonProperty("current_page")
    public int currentPage;

    @JsonProperty("per_page")
    public int perPage;

    @JsonProperty("last_page")
    public int lastPage;

    public T getData() {
        return data;
    }
}
