/*
 * Wraps an int dy given to the constructor and read back through getDy.
 */
package com.priviro.services.event;

public class ViewPagerScrollDownEvent {
    int dy;

    public ViewPagerScrollDownEvent(int dy) {
        this.dy = dy;
    }

    public int getDy() {
        return dy;
    }
}
