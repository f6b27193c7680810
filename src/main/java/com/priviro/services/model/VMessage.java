/*
 * One chat message or notification as read from JSON, plus client-side fields for its local row
 * id, send status and display data. Some timestamps and the sender account are private with
 * getters only. isRead() treats the message as read when unreadCount is below 1; this does not
 * depend on the isRead field filled from the read key. toString prints the computed isRead().
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class VMessage {
    public static final int TYPE_NOTIFICATION = 0;
    public static final int TYPE_MESSAGE      = 1;

    //local message statuses
    public static final int TYPE_SENDING = 1000;
    public static final int TYPE_SENT = 1001;
    public static final int TYPE_SENT_FAILED = 1002;

    //received message
    public static final int TYPE_RECEIVED = 2000;

    /**
     * Has no annotation, so Jackson fills it only from a db_id key; otherwise it stays 0.
     */
    public long db_id;
    @JsonProperty("_id")
    public String messageId;
    private String parent_id;
    @JsonProperty("chat_id")
    public String chatId;
    @JsonProperty("owner_user_id")
    public String ownerId;
    @JsonProperty("user")
    private VMessageUser account;
    /**
     * The JSON key field is stored in nonce.
     */
    @JsonProperty("key")
    public String nonce;
    public String message;
    @JsonProperty("file_type")
    public String fileType;
    @JsonProperty("file_url")
    public String file;
    /**
     * Has no setter and is read only through isReceived().
     */
    private boolean received;
    @JsonProperty("received_at")
    private String received_at;
    private String read_at;
    private String created_at;
    private String updated_at;

    /**
     * A Date kept beside the received_at string; nothing in this class converts between them.
     */
    public Date receivedAt;
    public String name;
    public String photo;

    public int messageStatus;

    public String getUpdated_at() {
        return updated_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getRead_at() {
        return read_at;
    }

    public String getReceived_at() {
        return received_at;
    }

    @JsonProperty("image")
    public String image;
    public String thumborPhotoUrl;
    @JsonProperty("sender_image")
    public String senderImage;

    @JsonProperty("read")
    public boolean isRead;
    @JsonProperty("unread_count")
    public int unreadCount;

    public VMessageUser getAccount() {
        return account;
    }

    public String getParent_id() {
        return parent_id;
    }

    /**
     * Returns true when unreadCount is 0 or negative, so 3 unread gives false; the isRead field is
     * not consulted, so the two can disagree.
     */
    public boolean isRead() {
        return unreadCount < 1;
    }

    public boolean isReceived() {
        return received;
    }

    public String accountId;
    public String title;

    /**
     * Uses isRead() rather than the isRead field, and leaves out image, senderImage,
     * thumborPhotoUrl and unreadCount.
     */
    @Override
    public String toString() {
        return "VMessage{" +
                "db_id=" + db_id +
                ", messageId=" + messageId +
                ", parent_id=" + parent_id +
                ", chatId=" + chatId +
                ", ownerId='" + ownerId + '\'' +
                ", account=" + account +
                ", nonce='" + nonce + '\'' +
                ", message='" + message + '\'' +
                ", fileType='" + fileType + '\'' +
                ", file='" + file + '\'' +
                ", received=" + received +
                ", received_at='" + received_at + '\'' +
                ", read_at='" + read_at + '\'' +
                ", created_at='" + created_at + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", receivedAt=" + receivedAt +
                ", name='" + name + '\'' +
                ", photo='" + photo + '\'' +
                ", messageStatus=" + messageStatus +
                ", nonce='" + nonce + '\'' +
                ", isRead=" + isRead() +
                ", accountId=" + accountId +
                ", title='" + title + '\'' +
                '}';
    }
}
