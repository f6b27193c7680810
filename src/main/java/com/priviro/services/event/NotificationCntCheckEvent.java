package com.priviro.services.event;

public class NotificationCntCheckEvent {
    /**
     * Has no fields; posting an instance is itself the whole signal.
     */
    public NotificationCntCheckEvent(){
    }
}
