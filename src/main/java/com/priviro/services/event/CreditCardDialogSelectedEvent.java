/*
 * Carries one integer card id in a private field that can only be read through getCreditCardId.
 */
package com.priviro.services.event;

public class CreditCardDialogSelectedEvent {

    private int creditCardId;

    public CreditCardDialogSelectedEvent(int creditCardId) {
        this.creditCardId = creditCardId;
    }

    public int getCreditCardId(){
        return creditCardId;
    }
}
