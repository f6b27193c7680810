/*
 * Carries a deal id, a coupon id, start and end strings and a Professional, all stored by one
 * constructor in public fields.
 */
package com.priviro.services.event;

import com.priviro.services.model.Professional;

public class BookServiceThroughDealCouponEvent {


    public Professional professional;
    public String startAt;
    public String dealId;
    public String dealCouponId;
    public String endAt;

    /**
     * The argument order differs from the field order: the two ids come first, then start and end,
     * then the Professional.
     */
    public BookServiceThroughDealCouponEvent(String dealId, String dealCouponId, String startAt, String endAt, Professional professional) {
        this.dealId = dealId;
        this.dealCouponId = dealCouponId;
        this.startAt = startAt;
        this.endAt = endAt;
        this.professional = professional;
    }
}
