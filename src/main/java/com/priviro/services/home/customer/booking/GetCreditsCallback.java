/*
 * Callback that receives a credit value as a string.
 */
package com.priviro.services.home.customer.booking;

public interface GetCreditsCallback {
    void success(String credit);
}
