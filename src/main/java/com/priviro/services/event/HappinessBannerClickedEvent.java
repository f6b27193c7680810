/*
 * Carries one toShow flag, set by the constructor and read through isToShow.
 */
package com.priviro.services.event;

public class HappinessBannerClickedEvent {

    boolean toShow;

    public HappinessBannerClickedEvent(boolean toShow) {
        this.toShow = toShow;
    }

    public boolean isToShow() {
        return toShow;
    }

}
