/*
 * Holds one Coupon in a public field assigned at construction.
 */
package com.priviro.services.event;

import com.priviro.services.model.Coupon;

public class CouponRedeemedEvent { // Coupon redeemed
    public Coupon coupon;
    public CouponRedeemedEvent(Coupon coupon){
        this.coupon = coupon;
    }
}
