/*
 * Models a photo record tied to an object through obj and objId, with owner ids, an image URL,
 * description, tags and timestamps. It also holds local state for upload and display: a temp
 * image, progress, loading and selection flags, two bitmaps and two thumbor URLs.
 */
package com.priviro.services.model;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Photo {
    /**
     * The OBJ codes are the strings "1" to "5", so compare them with equals, not ==.
     */
    public static final String OBJ_PROFESSIONAL_WORK = "1";
    public static final String OBJ_PROFESSIONAL_LOCATION = "2";
    public static final String OBJ_REVIEW = "3";
    public static final String OBJ_SERVICE = "4";
    public static final String OBJ_BOOKING = "5";

    /**
     * The TYPE_NEW values are string markers that this class does not use itself.
     */
    public static final String TYPE_NEW = "newType";
    public static final String TYPE_NEW_UPLOAD = "newTypeUpload";
    public static final String TYPE_NEW_TAG = "newTypeTag";

    @JsonProperty("_id")
    public String id;

    @JsonProperty("obj_id")
    public String objId;

    @JsonProperty("obj")
    public String obj;

    @JsonProperty("professional_id")
    public String professionalId;

    @JsonProperty("professional_user_id")
    public String professionalUserId;

    @JsonProperty("customer_user_id")
    public String customerUserId;

    @JsonProperty("user_id")
    public String userId;

    public String image;

    public String description;

    public String tags;

    @JsonProperty("updated_at")
    public String updatedAt;

    @JsonProperty("created_at")
    public String createdAt;

    /**
     * tempImage, progress, isLoading and isSelected carry no key mapping; progress starts at 0 and
     * the flags start false.
     */
    public String tempImage;

    public int progress;

    public boolean isLoading;
    
    public boolean isSelected;

    @JsonIgnore
    public Bitmap bitmap;

    @JsonIgnore
    public Bitmap bitmapThumb;

    /**
     * Both thumbor URLs are plain strings without a key annotation, kept apart from the image
     * field.
     */
    public String thumborImageThumb;

    public String thumborImageNormal;

    /**
     * Delegates to Object.toString, which gives the class name and hash code, not field values.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
