/*
 * Marker type with no fields; the constructor does nothing.
 */
package com.priviro.services.event;

public class MobileVerifiedEvent {
    public MobileVerifiedEvent(){
    }

}
