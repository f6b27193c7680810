/*
 * Carries a refund-toast flag and an amount string. Any amount that Utility.isEmpty reports as
 * empty is replaced by the placeholder "The amount".
 */
package com.priviro.services.event;

import com.priviro.services.util.Utility;

public class ShowToastEvent {
    public String amount;
    public boolean showRefundToast;

    public ShowToastEvent(boolean showRefundToast, String amount) {
        this.amount = checkAmount(amount);
        this.showRefundToast = showRefundToast;
    }

    /**
     * Reads only its argument, so running it before showRefundToast is set changes nothing; a
     * non-empty amount such as "12.50" comes back unchanged.
     */
    private String checkAmount(String amount) {
        if(Utility.isEmpty(amount)) {
            amount = "The amount";
        }
        return amount;
    }
}
