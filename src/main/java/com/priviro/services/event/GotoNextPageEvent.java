/*
 * Carries a page position as one public int field.
 */
package com.priviro.services.event;

public class GotoNextPageEvent {
    public int position;
    public GotoNextPageEvent(int position) {
        this.position = position;
    }
}
