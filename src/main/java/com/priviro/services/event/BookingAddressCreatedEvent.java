/*
 * Carries one Address in a public field set by the constructor.
 */
package com.priviro.services.event;

import com.priviro.services.model.Address;

public class BookingAddressCreatedEvent {

    public Address address;

    public BookingAddressCreatedEvent(Address address){
        this.address = address;
    }
}
