package com.priviro.services.event;

/**
 * Carries no filter or page data; only the class type is conveyed.
 */
public class RefreshDealsEvent {

    // This is an event class to trigger a refresh of the deals list during the booking process,
    // from the payments page where we navigated deep into the promotion route

}
