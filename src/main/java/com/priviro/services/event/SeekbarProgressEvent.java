/*
 * Carries one int progress value, stored as given in a public field.
 */
package com.priviro.services.event;

public class SeekbarProgressEvent {

    public int progress;

    public SeekbarProgressEvent(int progress) {
        this.progress = progress;
    }
}
