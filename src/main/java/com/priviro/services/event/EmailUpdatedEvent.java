package com.priviro.services.event;

/**
 * Email Updated Event received.
 */
public class EmailUpdatedEvent {
    /**
     * No fields, so receivers can only react to the event type itself.
     */
    public EmailUpdatedEvent(){
    }
}
