/*
 * Holds a chat rating and its optional comment as a row item; update copies both from a newer
 * item, and equals, hashCode and toString add them to the base row's own handling.
 */
package com.zopim.android.sdk.chatlog;

import com.zopim.android.sdk.model.ChatLog;

/**
 * Row item displaying chat rating.
 */
final class ChatRatingItem extends RowItem<ChatRatingItem> {

    public ChatLog.Rating rating = ChatLog.Rating.UNKNOWN;
    public String comment;

    ChatRatingItem(RowItem baseRow) {
        super(baseRow);
        // Set after the base copy, so the type always ends up CHAT_RATING whatever the base row
        // held.
        this.type = Type.CHAT_RATING;
    }

    @Override
    public void update(ChatRatingItem updatedItem) {
        super.update(updatedItem);
        this.rating = updatedItem.rating;
        this.comment = updatedItem.comment;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ChatRatingItem that = (ChatRatingItem) o;

        if (rating != that.rating) return false;
        // Two null comments count as equal; a null and a non-null comment do not.
        return !(comment != null ? !comment.equals(that.comment) : that.comment != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (rating != null ? rating.hashCode() : 0);
        result = 31 * result + (comment != null ? comment.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "rating:" + rating + " comment:" + comment + super.toString();
    }
}
