package com.priviro.services.event;

import com.priviro.services.util.HasAccessCallback;

/**
 * This is an event carrying the callback and flags for an access check of the current user.
 */
public class HasAccessListenerEvent {

    public HasAccessCallback hasAccessCallback;
    public boolean requirePhoneRegistration;
    public boolean fromRegistration;

    /**
     * The callback is stored as given and a null callback is not rejected; the two flags are
     * independent of each other.
     */
    public HasAccessListenerEvent(HasAccessCallback hasAccessCallback, boolean requirePhoneRegistration, boolean fromRegistration) {
        this.hasAccessCallback = hasAccessCallback;
        this.requirePhoneRegistration = requirePhoneRegistration;
        this.fromRegistration = fromRegistration;
    }
}
