package com.priviro.services.event;

/**
 * Event broadcasted on Successful Checkout for Gift Card
 */
public class GiftCardPurchaseSuccessEvent {
    /**
     * No fields, so any instance means the same as any other.
     */
    public GiftCardPurchaseSuccessEvent(){
    }

}
