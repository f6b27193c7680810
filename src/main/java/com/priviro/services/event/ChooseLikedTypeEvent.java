/*
 * Carries one integer type code in a public field.
 */
package com.priviro.services.event;

public class ChooseLikedTypeEvent {

    public int type;

    public ChooseLikedTypeEvent(int type) {
        this.type = type;
    }
}
