package com.priviro.services.event;

/**
 * Phone Verification Event notifying successful verification
 */
public class PhoneVerificationDoneEvent {
    /**
     * No fields, so any instance means the same as any other.
     */
    public PhoneVerificationDoneEvent(){
    }
}
