/*
 * No state; constructing it needs no arguments and sets nothing.
 */
package com.priviro.services.event;

public class GoToMyAccountEvent {
    public GoToMyAccountEvent(){
    }
}
