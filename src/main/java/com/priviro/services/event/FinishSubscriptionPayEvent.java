/*
 * Empty marker type with a no-argument constructor and no state.
 */
package com.priviro.services.event;

public class FinishSubscriptionPayEvent {
    public FinishSubscriptionPayEvent(){
    }
}
