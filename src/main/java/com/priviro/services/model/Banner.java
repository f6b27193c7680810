/*
 * Models a promotional banner that Jackson fills from JSON or that callers build with the
 * four-argument constructor, and carries it between Android components as a Parcelable. The
 * protected Parcel constructor and writeToParcel must read and write the same fifteen values in
 * the same order, because a Parcel holds no field names. The local-only fields obj, local and
 * extra travel in the parcel. clickHandler does not, so it is null after unparcelling.
 */
package com.priviro.services.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Banner implements Parcelable {
    public static final int TYPE_PROMO = 1;
    public static final int TYPE_PRO = 2;
    public static final int TYPE_SEARCH = 3;

    @JsonProperty("_id")
    private String id;

    @JsonProperty("start_at")
    private String startAt;
    @JsonProperty("end_at")
    private String endAt;
    private String name;
    private String description;
    private int order;
    public String image;

    @JsonProperty("deleted_at")
    private String deletedAt;
    @JsonProperty("created_at")
    private String createdAt;
    @JsonProperty("updated_at")
    private String updatedAt;

    private String link;
    public int type;

    //Data from local
    public String obj;
    public int local;
    public String extra;
    /**
     * Tap callback typed on the CategoryBanner subclass; it is not written to the Parcel, so a
     * banner rebuilt from one has no handler.
     */
    public DiscoveryItem.ClickHandler<CategoryBanner> clickHandler;

    public Banner() {
    }

    /**
     * Sets only id, type, image and link; every other field keeps its default until something
     * assigns it.
     */
    public Banner(String id, int type, String image, String link) {
        this.id = id;
        this.type = type;
        this.image = image;
        this.link = link;
    }

    public String getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getStartAt() {
        return startAt;
    }

    public String getEndAt() {
        return endAt;
    }

    public String getName() {
        return name;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getDescription() {
        return description;
    }

    public int getOrder() {
        return order;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public static final Creator<Banner> CREATOR = new Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel in) {
            return new Banner(in);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };

    /**
     * Reads values in exactly the order writeToParcel writes them. A new field must go into both
     * methods at the same position, or later values are read into the wrong fields.
     */
    protected Banner(Parcel in) {
        id = in.readString();
        type = in.readInt();
        image = in.readString();
        link = in.readString();
        startAt = in.readString();
        endAt = in.readString();
        name = in.readString();
        description = in.readString();
        order = in.readInt();
        deletedAt = in.readString();
        createdAt = in.readString();
        updatedAt = in.readString();
        obj = in.readString();
        local = in.readInt();
        extra = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written values is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeString(image);
        dest.writeString(link);
        dest.writeString(startAt);
        dest.writeString(endAt);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeInt(order);
        dest.writeString(deletedAt);
        dest.writeString(createdAt);
        dest.writeString(updatedAt);
        dest.writeString(obj);
        dest.writeInt(local);
        dest.writeString(extra);
    }
}
