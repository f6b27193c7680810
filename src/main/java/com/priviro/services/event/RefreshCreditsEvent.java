package com.priviro.services.event;

/**
 * Every posted instance is identical, since the class has no state.
 */
public class RefreshCreditsEvent {
    // empty event class for tracking onCreditsRefreshed()
}
