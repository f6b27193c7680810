/*
 * Carries three unread counts and three ignore flags, all public. The constructors fill zero, two
 * or three of the counts and leave the rest at 0.
 */
package com.priviro.services.event;

public class NotificationUnreadCntEvent {
    public int unreadNotificationCnt = 0,unreadMessageCnt = 0,unreadChatCnt = 0;
    /**
     * No constructor sets these; they start false, and callers must assign them directly.
     */
    public boolean ignoreNotification,ignoreMessage,ignoreChat;

    public NotificationUnreadCntEvent() {
    }

    public NotificationUnreadCntEvent(int unreadNotificationCnt, int unreadMessageCnt) {
        this.unreadNotificationCnt = unreadNotificationCnt;
        this.unreadMessageCnt = unreadMessageCnt;
    }

    public NotificationUnreadCntEvent(int unreadNotificationCnt, int unreadMessageCnt, int unreadChatCnt) {
        this.unreadNotificationCnt = unreadNotificationCnt;
        this.unreadMessageCnt = unreadMessageCnt;
        this.unreadChatCnt = unreadChatCnt;
    }
}
