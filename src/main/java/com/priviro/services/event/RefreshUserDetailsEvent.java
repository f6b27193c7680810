package com.priviro.services.event;

/**
 * Carries nothing about what changed, whether logout or another update.
 */
public class RefreshUserDetailsEvent {

    // This event class is used to tell Main Activity to update the navigation drawer after the
    // user logs out or any necessary changes are made

}
