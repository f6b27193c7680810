/*
 * No fields; the event type is its only content.
 */
package com.priviro.services.event;

public class InterceptScrollEvent {
    public InterceptScrollEvent(){

    }
}
