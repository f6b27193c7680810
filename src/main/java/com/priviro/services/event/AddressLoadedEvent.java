/*
 * Wraps a list of Address objects in a public field set by the constructor.
 */
package com.priviro.services.event;

import com.priviro.services.model.Address;

import java.util.List;

public class AddressLoadedEvent {

    public List<Address> addresses;
    public AddressLoadedEvent(List<Address> addressList){
        this.addresses = addressList;
    }
}
