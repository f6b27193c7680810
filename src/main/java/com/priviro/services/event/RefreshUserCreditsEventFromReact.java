package com.priviro.services.event;

/**
 * Its own class, so it is not confused with RefreshDataEventFromReact.
 */
public class RefreshUserCreditsEventFromReact {
    // Empty event, used for tracking only.
}
