/*
 * Carries one int position, set by the constructor and read through getPosition; no setter is
 * provided.
 */
package com.priviro.services.event;

public class SearchResultsDiscoveryWorksExpandedRouteEvent {
    int position;
    public SearchResultsDiscoveryWorksExpandedRouteEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
