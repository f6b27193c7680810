package com.priviro.services.event;

/**
 * Event broadcasted to hide filter view
 */
public class HideFilterViewEvent {
    /**
     * No fields, so any instance means the same as any other.
     */
    public HideFilterViewEvent(){
    }

}
