/*
 * One chat conversation as read from JSON: ids, name, description, member list, counts, last
 * message and timestamps, plus helper fields for list display. getUsers replaces a null member
 * list with an empty one. getUserID walks that list to find the first member whose account id
 * differs from the current user id in AppSettings. lastDate and hasNew are marked JsonIgnore, so
 * only code sets them.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.priviro.services.AppSettings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VMessageChat {

    /**
     * chat_id fills id, while the _id key fills chat_account_id.
     */
    @JsonProperty("chat_id")
    public String id;
    @JsonProperty("_id")
    public String chat_account_id;
    @JsonProperty("name")
    public String title;
    @JsonProperty("description")
    public String desc;
    private int users_count;
    private List<VMessageUser> users;
    private int total_count;
    @JsonProperty("unread_count")
    public int unreadCount;
    private VMessage last_message;
    private String deleted_at;
    private String created_at;
    private String updated_at;

    @JsonProperty("can_chat")
    public boolean canChat;

    public int disabled;

    public String getUpdated_at() {
        return updated_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getDeleted_at() {
        return deleted_at;
    }

    public void setLast_message(VMessage last_message) {
        this.last_message = last_message;
    }

    public VMessage getLast_message() {
        return last_message;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setUsers_count(int users_count) {
        this.users_count = users_count;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * Never returns null. A missing list is replaced by a new empty ArrayList stored on the
     * object, so later calls and any additions share that list.
     */
    public List<VMessageUser> getUsers() {
        if(users==null) {
            users = new ArrayList<>();
        }

        return users;
    }

    /**
     * Returns the first member whose id is not the current user's, so members [me, X] give X. It
     * returns an empty string when there are no members or all match, and a member with a null
     * accountId throws NullPointerException.
     */
    public String getUserID() {
        for(VMessageUser u: getUsers()) {
            if(!u.accountId.equals(AppSettings.getCurrentUserId()))
                return u.accountId;
        }
        return "";
    }

    public int getUsers_count() {
        return users_count;
    }

    /**
     * Prints the users field directly rather than through getUsers, so a missing list shows as
     * null.
     */
    @Override
    public String toString() {
        return "VMessageChat{" +
                "id=" + id +
                ", chat_account_id='" + chat_account_id + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", users_count=" + users_count +
                ", users=" + users +
                ", total_count=" + total_count +
                ", unreadCount=" + unreadCount +
                ", last_message=" + last_message +
                ", deleted_at='" + deleted_at + '\'' +
                ", created_at='" + created_at + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", isSelected=" + isSelected +
                ", image='" + image + '\'' +
                ", lastDate=" + lastDate +
                ", hasNew=" + hasNew +
                '}';
    }
    //=====================================
    //Helper Variables
    public boolean isSelected;
    public String image;
    public String thumborImageUrl;

    @JsonIgnore
    public Date lastDate;

    @JsonIgnore
    public boolean hasNew;
}
