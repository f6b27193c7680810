/*
 * Holds a bookmark that an account makes of an object, with ids as longs and timestamps kept as
 * the raw strings sent. The fields are private but annotated, so Jackson reads and writes them
 * directly. The setters let app code fill one in; no getters are declared.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Bookmark {

    @JsonProperty("id")
    private long id;

    @JsonProperty("account_id")
    private long accountId;

    /**
     * Kept as a bare int code next to bookmarkObjectId; this class gives its values no meaning.
     */
    @JsonProperty("bookmark_object_type")
    private int bookmarkObjectType;

    @JsonProperty("bookmark_object_id")
    private long bookmarkObjectId;

    /**
     * Timestamps stay as the strings sent, with no date parsing here.
     */
    @JsonProperty("created_at")
    private String createdAt;

    @JsonProperty("updated_at")
    private String updatedAt;

    @JsonProperty("deleted_at")
    private String deletedAt;

    @JsonProperty("photo")
    private DiscoveryPhoto photo;

    public void setId(long id) {
        this.id = id;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public void setBookmarkObjectType(int bookmarkObjectType) {
        this.bookmarkObjectType = bookmarkObjectType;
    }

    public void setBookmarkObjectId(long bookmarkObjectId) {
        this.bookmarkObjectId = bookmarkObjectId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setPhoto(DiscoveryPhoto photo) {
        this.photo = photo;
    }
}
