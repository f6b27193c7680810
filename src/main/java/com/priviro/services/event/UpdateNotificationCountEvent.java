/*
 * Carries two int counts in public fields, taken by the constructor in order: notification count
 * first, then messages count.
 */
package com.priviro.services.event;

public class UpdateNotificationCountEvent {
    public int notificationCount;
    public int messagesCount;

    public UpdateNotificationCountEvent(int notificationCount, int messagesCount) {
        this.notificationCount = notificationCount;
        this.messagesCount = messagesCount;
    }
}
