/*
 * Holds an optional type string; the no-argument constructor leaves it null.
 */
package com.priviro.services.event;

public class DiscoverViewDataLoadedEvent {

    String type;

    public DiscoverViewDataLoadedEvent(){

    }
    public DiscoverViewDataLoadedEvent(String type) {
        this.type = type;
    }

    public String getType(){
        return type;
    }
}
