/*
 * Carries a minimum price as a String in a public field.
 */
package com.priviro.services.event;

public class CustomMinPriceEvent {

    public String minPrice;

    public CustomMinPriceEvent(String minPrice){
        this.minPrice = minPrice;
    }
}
