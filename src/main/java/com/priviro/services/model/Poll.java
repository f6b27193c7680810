/*
 * Read-only holder of four counts deserialized from JSON: Jackson writes the private annotated
 * fields directly, and callers read them only through the getters.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("unused")
public class Poll {

    /**
     * A key missing from the JSON leaves its count at the int default of 0.
     */
    @JsonProperty("total_count")
    private int totalCount;

    @JsonProperty("new_notification_count")
    private int notificationCount;

    @JsonProperty("unread_message_count")
    private int messageCount;

    @JsonProperty("chat_count")
    private int chatCount;

    public int getTotalCount() {
        return totalCount;
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public int getChatCount() {
        return chatCount;
    }
}
