/*
 * Holds a list of CreditCard objects; getCreditCards returns the same list reference that the
 * constructor received, not a copy.
 */
package com.priviro.services.event;

import com.priviro.services.model.CreditCard;

import java.util.List;

public class CreditCardAddedEvent {

    List<CreditCard> creditCards;

    public CreditCardAddedEvent(List<CreditCard> creditCards){
        this.creditCards = creditCards;
    }


    public List<CreditCard> getCreditCards(){
        return this.creditCards;
    }

}
