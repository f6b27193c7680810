/*
 * Has the same two int fields and constructor order as UpdateNotificationCountEvent: notification
 * count first, then messages count.
 */
package com.priviro.services.event;

public class UpdateNotificationMyAccountEvent {
    public int notificationCount;
    public int messagesCount;

    public UpdateNotificationMyAccountEvent(int notificationCount, int messagesCount) {
        this.notificationCount = notificationCount;
        this.messagesCount = messagesCount;
    }
}
