/*
 * Holds one int dy, set at construction, with getDy as its only accessor.
 */
package com.priviro.services.event;

public class ViewPagerScrollEvent {
    int dy;

    public ViewPagerScrollEvent(int dy) {
        this.dy = dy;
    }

    public int getDy() {
        return dy;
    }
}
