/*
 * Carries one maximum price as a string, stored unchanged in a public field.
 */
package com.priviro.services.event;

public class SortCustomPriceMaxEvent {

    public String maxPrice;

    public SortCustomPriceMaxEvent(String maxPrice) {
        this.maxPrice = maxPrice;
    }
}
