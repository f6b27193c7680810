/*
 * Pairs a list of CreditCard objects with one GiftCard, both fixed by the constructor and read
 * through getters.
 */
package com.priviro.services.event;

import com.priviro.services.model.CreditCard;
import com.priviro.services.model.GiftCard;

import java.util.List;

public class GiftCardCheckoutEvent {
    List<CreditCard> creditCards;
    GiftCard giftCard;

    public GiftCardCheckoutEvent(List<CreditCard> creditCards, GiftCard giftCard) {
        // The list reference is stored as passed, not copied.
        this.creditCards = creditCards;
        this.giftCard = giftCard;
    }

    public List<CreditCard> getCreditCards() {
        return creditCards;
    }

    public GiftCard getGiftCard() {
        return giftCard;
    }

}
