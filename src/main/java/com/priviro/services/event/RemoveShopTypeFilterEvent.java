/*
 * Carries one filter name; the constructor always overwrites the initial null with its argument.
 */
package com.priviro.services.event;

public class RemoveShopTypeFilterEvent {
    public String filterName = null;

    public RemoveShopTypeFilterEvent(String filterName) {
        this.filterName = filterName;
    }

}
