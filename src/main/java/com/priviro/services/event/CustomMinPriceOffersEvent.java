/*
 * Holds a minimum price value, kept as text, in a public field.
 */
package com.priviro.services.event;

public class CustomMinPriceOffersEvent {

    public String minPriceValue;

    public CustomMinPriceOffersEvent(String minPriceValue) {
        this.minPriceValue = minPriceValue;
    }
}
