/*
 * Carries one int position, set by the constructor and read through getPosition.
 */
package com.priviro.services.event;

public class LikesPhotoClickedEvent {
    int position;
    public LikesPhotoClickedEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
