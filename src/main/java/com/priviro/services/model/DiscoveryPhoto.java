/*
 * Models one discovery feed entry: an image with description, price text, linked services, the
 * posting professional, and like and bookmark state. Fields tagged with @JsonProperty are bound to
 * response keys. The rest (type, name, the thumbor URLs, suggestedText, emptyText,
 * searchResultType) carry no key mapping, and this class never assigns them itself. The type field
 * marks a row as ITEM or HEADER, so one list of these can hold both content and header rows.
 * EmptyDiscoveryPhoto extends this class as a placeholder entry.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DiscoveryPhoto {
    /**
     * ITEM and HEADER are the two values this class defines for type, and type has no key mapping,
     * so a freshly parsed object reads as ITEM (0) until setType is called.
     */
    public static final int ITEM = 0;
    public static final int HEADER = 1;

    @JsonProperty("_id")
    private  String id;
    @JsonProperty("image")
    private  String imageUrl;
    @JsonProperty("description")
    private  String description;
    @JsonProperty("instagram")
    private  boolean instagram;
    /**
     * price and price_display are both strings; nothing here derives the display form from the raw
     * one.
     */
    @JsonProperty("price")
    private  String price;
    @JsonProperty("price_display")
    private  String price_display;
    @JsonProperty("services")
    private List<ServiceResponseWrapper> services;
    public String suggestedText;
    private int type;
    private String name;

    private String thumborImageNormalUrl;
    private String thumborImageThumbUrl;
    /**
     * bookmarkId and likeCount are primitive longs, so a missing key reads as 0 rather than null.
     */
    @JsonProperty("bookmark_id")
    private long bookmarkId;
    @JsonProperty("professional")
    private Professional professional;

    /**
     * The getter is isLiked() and the setter is setIsLiked, both backed by this one boolean, which
     * defaults to false when absent.
     */
    @JsonProperty("is_liked")
    private boolean isLiked;

    @JsonProperty("like_count")
    private long likeCount;
    @JsonProperty("updated_at")
    public String updatedAt;
    public String emptyText;
    public int searchResultType;

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public boolean isInstagram() {
        return instagram;
    }

    public String getPrice() {
        return price;
    }

    public String getPrice_display() {
        return price_display;
    }

    /**
     * getServiceResponseWrappers and getServices return the same list reference, so a change made
     * through either is seen by both; it is null when the key is absent.
     */
    public List<ServiceResponseWrapper> getServiceResponseWrappers() {
        return services;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setInstagram(boolean instagram) {
        this.instagram = instagram;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPrice_display(String price_display) {
        this.price_display = price_display;
    }

    public  List<ServiceResponseWrapper> getServices() {
        return services;
    }

    public  void setServices(List<ServiceResponseWrapper> services) {
        this.services = services;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setIsLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public long getBookmarkId() {
        return bookmarkId;
    }

    public void setBookmarkId(long bookmarkId) {
        this.bookmarkId = bookmarkId;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public Professional getProfessional() {
        return professional;
    }

    public void setProfessional(Professional professional) {
        this.professional = professional;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumborImageThumbUrl(String thumborImageThumbUrl) {
        this.thumborImageThumbUrl = thumborImageThumbUrl;
    }

    public String getThumborImageThumbUrl() {
        return thumborImageThumbUrl;
    }

    public String getThumborImageNormalUrl() {
        return thumborImageNormalUrl;
    }

    public void setThumborImageNormalUrl(String thumborImageNormalUrl) {
        this.thumborImageNormalUrl = thumborImageNormalUrl;
    }
}
