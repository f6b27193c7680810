/*
 * Has no fields or logic; its type is the whole message.
 */
package com.priviro.services.event;

public class EmptyServiceLocationEvent {
    public EmptyServiceLocationEvent(){

    }
}
