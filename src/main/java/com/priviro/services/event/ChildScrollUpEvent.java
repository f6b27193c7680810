/*
 * Holds one scroll offset, which the constructor sets and getScrollY returns.
 */
package com.priviro.services.event;

public class ChildScrollUpEvent {
    int scrollY;

    public ChildScrollUpEvent(int scrollY){
        this.scrollY = scrollY;
    }

    public int getScrollY(){
        return scrollY;
    }
}
