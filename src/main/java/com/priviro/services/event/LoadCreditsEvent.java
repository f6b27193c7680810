/*
 * Takes one Coupon at construction and keeps it in a private field.
 */
package com.priviro.services.event;

import com.priviro.services.model.Coupon;

public class LoadCreditsEvent {
    private Coupon coupon;

    public LoadCreditsEvent(Coupon coupon) {
        this.coupon = coupon;
    }
}
