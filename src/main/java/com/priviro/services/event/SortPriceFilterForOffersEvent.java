/*
 * Has the same three public fields as SortPriceFilterEvent, namely integer minimum and maximum
 * prices plus a priceFilterName string, but is a separate type.
 */
package com.priviro.services.event;

public class SortPriceFilterForOffersEvent {

    public int minPrice;

    public int maxPrice;

    public String priceFilterName;

    public SortPriceFilterForOffersEvent(int minPrice, int maxPrice, String priceFilterName) {
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
        this.priceFilterName = priceFilterName;
    }
}
