package com.priviro.services.event;

/**
 * No marker ids are carried, so it cannot target single markers.
 */
public class RemoveMarkerEvent {

    // This event class is used to tell the Results activity to remove all markers from the map

}
