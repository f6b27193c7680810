/*
 * Holds one scroll offset, which the constructor sets and getScrollY returns.
 */
package com.priviro.services.event;

public class ChildScrollDownEvent {
    int scrollY;

    public ChildScrollDownEvent(int scrollY){
        this.scrollY = scrollY;
    }

    public int getScrollY(){
        return scrollY;
    }
}
