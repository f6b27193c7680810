/*
 * Declares a class with only an empty constructor and no state.
 */
package com.priviro.services.event;

public class DiscoveryMainEvent {

    public DiscoveryMainEvent(){
    }
}
