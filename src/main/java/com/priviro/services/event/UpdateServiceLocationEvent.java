/*
 * Holds a list of Address objects in a public field, keeping the list reference exactly as it was
 * given.
 */
package com.priviro.services.event;

import com.priviro.services.model.Address;

import java.util.List;

public class UpdateServiceLocationEvent {

    public List<Address> addresses;

    public UpdateServiceLocationEvent(List<Address> addresses) {
        this.addresses = addresses;
    }
}
