package com.priviro.services.event;

/**
 * Triggered by the Submit button under a redemption code on the promo bottom sheet.
 */
public class RedeemFirstTimeCouponEvent {
}
