/*
 * Wraps one boolean that is fixed at construction and exposed through isTop, with no setter.
 */
package com.priviro.services.event;

public class ViewPagerAtTopEvent {
    boolean isTop;

    public ViewPagerAtTopEvent(boolean isTop) {
        this.isTop = isTop;
    }

    public boolean isTop() {
        return isTop;
    }
}
