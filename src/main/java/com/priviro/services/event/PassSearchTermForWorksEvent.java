/*
 * Carries one search-term String in a public field.
 */
package com.priviro.services.event;

public class PassSearchTermForWorksEvent {
    public String searchTerm;

    public PassSearchTermForWorksEvent(String searchTerm) {
        this.searchTerm = searchTerm;
    }
}
