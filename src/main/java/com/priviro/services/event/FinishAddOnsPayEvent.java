/*
 * Has no fields or logic; only the type is meaningful.
 */
package com.priviro.services.event;

public class FinishAddOnsPayEvent {
    public FinishAddOnsPayEvent(){
    }
}
