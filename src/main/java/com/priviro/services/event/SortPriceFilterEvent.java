/*
 * Carries an integer minimum price, an integer maximum price and a priceFilterName string, each
 * stored exactly as passed in public fields.
 */
package com.priviro.services.event;

public class SortPriceFilterEvent {

    public int minPrice;

    public int maxPrice;

    public String priceFilterName;

    public SortPriceFilterEvent(int minPrice, int maxPrice, String priceFilterName) {
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
        this.priceFilterName = priceFilterName;
    }
}
