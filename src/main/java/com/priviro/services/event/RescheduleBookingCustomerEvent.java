/*
 * Carries an Android Bundle reference, stored as is in a public field.
 */
package com.priviro.services.event;

import android.os.Bundle;

public class RescheduleBookingCustomerEvent {
    public Bundle bundle;

    public RescheduleBookingCustomerEvent(Bundle bundle) {
        this.bundle = bundle;
    }
}
