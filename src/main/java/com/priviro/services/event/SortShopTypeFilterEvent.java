/*
 * Carries three mutable shop-type flags; the constructor takes them as retailShop, housecall,
 * homeBased, an order that differs from ShopTypeFilterEvent's.
 */
package com.priviro.services.event;

public class SortShopTypeFilterEvent {

    public boolean retailShop;

    public boolean housecall;

    public boolean homeBased;

    public SortShopTypeFilterEvent(boolean retailShop, boolean housecall, boolean homeBased) {
        this.retailShop = retailShop;
        this.housecall = housecall;
        this.homeBased = homeBased;
    }
}
