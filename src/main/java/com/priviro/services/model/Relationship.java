/*
 * Represents one user-to-object relationship record read from JSON: who acted, on which object,
 * and when it was created, updated or deleted. The constants give the int codes for actions,
 * statuses and object types. The photo and professional fields can carry the related object.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Relationship {
    /**
     * The action codes are 1, 2 and 4, and they are compared against `action`.
     */
    public static final int ACTION_VALUE_LIKE = 1;
    public static final int ACTION_VALUE_FOLLOW = 2;
    public static final int ACTION_VALUE_SCAN = 4;
    public static final int STATUS_VALUE_DELETE = 0;
    public static final int STATUS_VALUE_CREATE = 1;
    public static final int OBJ_TYPE_VALUE_USERS = 1;
    public static final int OBJ_TYPE_VALUE_PROFESSIONALS = 2;
    public static final int OBJ_TYPE_VALUE_CUSTOMERS = 3;
    public static final int OBJ_TYPE_VALUE_PHOTOS = 4;
    public static final int OBJ_TYPE_VALUE_SERVICES = 5;

    @JsonProperty("_id")
    public String id;

    @JsonProperty("deleted_at")
    public String deletedAt;

    @JsonProperty("updated_at")
    public String updatedAt;

    @JsonProperty("created_at")
    public String createdAt;

    @JsonProperty("user_id")
    public String userId;

    @JsonProperty("obj_id")
    public String objId;

    /**
     * Holds the int in JSON key "obj", to be compared with the OBJ_TYPE_VALUE_ constants.
     */
    @JsonProperty("obj")
    public int objType;

    /**
     * Has no annotation, so as a public field Jackson maps it from the key "action".
     */
    public int action;

    public DiscoveryPhoto photo;
    public Professional professional;
}
