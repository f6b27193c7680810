/*
 * Has the same single int dy field and getDy accessor as ViewPagerScrollDownEvent.
 */
package com.priviro.services.event;

public class ViewPagerScrollUpEvent {
    int dy;

    public ViewPagerScrollUpEvent(int dy) {
        this.dy = dy;
    }

    public int getDy() {
        return dy;
    }
}
