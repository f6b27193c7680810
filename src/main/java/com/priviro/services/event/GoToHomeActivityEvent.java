/*
 * Empty marker type; it has no fields and no behaviour beyond construction.
 */
package com.priviro.services.event;

public class GoToHomeActivityEvent {
    public GoToHomeActivityEvent(){

    }
}
