/*
 * Carries a count, size, as a public int field.
 */
package com.priviro.services.event;

public class GetAttachedPhotoCountEvent {
    public int size;
    public GetAttachedPhotoCountEvent(int size){
        this.size = size;
    }
}
