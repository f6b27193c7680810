/*
 * Carries one filter name; the constructor always overwrites the initial null with its argument.
 */
package com.priviro.services.event;

public class RemoveShopFilterEvent {
    public String filterName = null;

    public RemoveShopFilterEvent(String filterName) {
        this.filterName = filterName;
    }

}
