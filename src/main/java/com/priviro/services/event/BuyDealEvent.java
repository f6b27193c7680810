/*
 * Wraps a single deal id string in a public field.
 */
package com.priviro.services.event;

public class BuyDealEvent {
    public String dealId;

    public BuyDealEvent(String dealId) {
        this.dealId = dealId;
    }
}
