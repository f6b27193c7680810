package com.priviro.services.event;

/**
 * Event to open the message screen with a particular chat entry opened up
 */
public class MessageScreenEvent {
    String chatId;

    /**
     * The chat id is stored as given; a null id is not rejected here.
     */
    public MessageScreenEvent(String chatId) {
        this.chatId = chatId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId() {
        this.chatId = chatId;
    }
}
