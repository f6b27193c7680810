/*
 * Carries one minimum price as a string, stored unchanged in a public field.
 */
package com.priviro.services.event;

public class SortCustomPriceMinEvent {

    public String minPrice;

    public SortCustomPriceMinEvent(String minPrice) {
        this.minPrice = minPrice;
    }
}
