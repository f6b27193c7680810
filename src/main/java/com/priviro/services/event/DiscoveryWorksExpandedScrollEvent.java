/*
 * Holds one scroll position, set in the constructor and returned by getPositionScrolledTo; there
 * is no setter.
 */
package com.priviro.services.event;

public class DiscoveryWorksExpandedScrollEvent {

    int positionScrolledTo;

    public DiscoveryWorksExpandedScrollEvent(int positionScrolledTo) {
        this.positionScrolledTo = positionScrolledTo;
    }

    public int getPositionScrolledTo() {
        return positionScrolledTo;
    }
}
