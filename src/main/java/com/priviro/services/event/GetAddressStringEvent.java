/*
 * Carries one address String in a public field.
 */
package com.priviro.services.event;

public class GetAddressStringEvent {
    public String addressString;
    public GetAddressStringEvent(String addressString){
        this.addressString = addressString;
    }
}
