/*
 * Carries three shop-type flags in final public fields, fixed once at construction.
 */
package com.priviro.services.event;

public class ShopTypeFilterEvent {
    public final boolean retailShop;
    public final boolean homeBased;
    public final boolean housecall;

    /**
     * Parameters come as retailShop, homeBased, housecall, an order that differs from
     * SortShopTypeFilterEvent's.
     */
    public ShopTypeFilterEvent(boolean retailShop, boolean homeBased, boolean housecall) {
        this.retailShop = retailShop;
        this.homeBased = homeBased;
        this.housecall = housecall;
    }
}
