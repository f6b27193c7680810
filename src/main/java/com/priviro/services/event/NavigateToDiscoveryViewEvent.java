/*
 * Carries nothing; the event type is the message.
 */
package com.priviro.services.event;

public class NavigateToDiscoveryViewEvent {
    public NavigateToDiscoveryViewEvent(){

    }
}
