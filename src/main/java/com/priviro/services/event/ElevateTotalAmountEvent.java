/*
 * Carries a single public boolean, toElevate, chosen by the constructor.
 */
package com.priviro.services.event;

public class ElevateTotalAmountEvent {
    public boolean toElevate;
    public ElevateTotalAmountEvent(boolean toElevate){
        this.toElevate = toElevate;
    }
}
