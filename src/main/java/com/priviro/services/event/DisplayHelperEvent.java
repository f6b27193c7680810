/*
 * Carries one public int tab, given to the constructor.
 */
package com.priviro.services.event;

public class DisplayHelperEvent {
    public int tab;

    public DisplayHelperEvent(int tab) {
        this.tab = tab;
    }

}
