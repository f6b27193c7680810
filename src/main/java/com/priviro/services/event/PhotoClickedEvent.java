/*
 * Carries one int position, fixed by the constructor and read through getPosition.
 */
package com.priviro.services.event;

public class PhotoClickedEvent {
    int position;

    public PhotoClickedEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
