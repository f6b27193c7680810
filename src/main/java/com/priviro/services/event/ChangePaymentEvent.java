/*
 * Wraps one CreditCard in a public field assigned by the only constructor.
 */
package com.priviro.services.event;

import com.priviro.services.model.CreditCard;

public class ChangePaymentEvent {

    public CreditCard attachedCard;
    public ChangePaymentEvent(CreditCard attachedCard){
        this.attachedCard = attachedCard;
    }
}
