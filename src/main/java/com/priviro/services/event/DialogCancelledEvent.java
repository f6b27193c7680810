/*
 * Declares a class with no fields and an empty constructor.
 */
package com.priviro.services.event;

public class DialogCancelledEvent {
    public DialogCancelledEvent(){
    }
}
