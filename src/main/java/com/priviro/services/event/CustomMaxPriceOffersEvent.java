/*
 * Holds a maximum price value, kept as text, in a public field.
 */
package com.priviro.services.event;

public class CustomMaxPriceOffersEvent {

    public String maxPriceValue;

    public CustomMaxPriceOffersEvent(String maxPriceValue) {
        this.maxPriceValue = maxPriceValue;
    }
}
