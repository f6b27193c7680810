package com.priviro.services.event;

/**
 * Has no fields; receivers must reload details themselves, not read them here.
 */
public class RefreshDealDetails {

    // This is an event class to tell PaymentFragment to reload deal details in case they changed
    // during the rescheduling process

}
