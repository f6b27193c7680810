/*
 * Wraps one CreditCard in a public field assigned by the constructor.
 */
package com.priviro.services.event;

import com.priviro.services.model.CreditCard;

public class CreditCardSelectedEvent {
    public CreditCard selectedCard;

    public CreditCardSelectedEvent(CreditCard selectedCard){
        this.selectedCard = selectedCard;
    }


}
