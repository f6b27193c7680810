/*
 * Carries one Deal reference in a public field set by the constructor.
 */
package com.priviro.services.event;

import com.priviro.services.model.Deal;

public class RefundDealEvent {

    public Deal deal;

    public RefundDealEvent(Deal deal) {
        this.deal = deal;
    }

}
