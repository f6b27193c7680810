package com.priviro.services.event;

/**
 * Event broadcasted to finish current activity
 */
public class FinishActivityEvent {
    /**
     * No fields, so any instance means the same as any other.
     */
    public FinishActivityEvent(){
    }

}
