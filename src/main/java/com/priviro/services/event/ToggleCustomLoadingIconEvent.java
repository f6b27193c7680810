/*
 * Wraps one boolean that is read back through toShow(), a method with the same name as the field.
 */
package com.priviro.services.event;

public class ToggleCustomLoadingIconEvent {

    boolean toShow;

    public ToggleCustomLoadingIconEvent(boolean toShow) {
        this.toShow = toShow;
    }

    public boolean toShow() {
        return toShow;
    }
}
