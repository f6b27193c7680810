/*
 * Holds an unread count; outside the package it can only be read, through getUnreadCount.
 */
package com.priviro.services.event;

public class ChatReadEvent {

    int unreadCount;

    public ChatReadEvent(int unreadCount){
        this.unreadCount = unreadCount;
    }

    public int getUnreadCount(){
        return unreadCount;
    }
}
