package com.priviro.services.event;

/**
 * Stateless, so repeated posts carry no differing information.
 */
public class RefreshResultsEvent {

    // This is an event class to trigger a refresh of the results page when viewing the Featured tab
    // after viewing a deal and then clicking the back button

}
