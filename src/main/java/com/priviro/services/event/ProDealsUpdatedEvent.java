/*
 * Carries one page number, stored exactly as passed in the public field page.
 */
package com.priviro.services.event;

public class ProDealsUpdatedEvent {

    public int page;

    public ProDealsUpdatedEvent(int it) {
        this.page = it;
    }
}
