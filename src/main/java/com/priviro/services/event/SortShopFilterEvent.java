/*
 * Carries one shop-type string, setCheckedShopType, stored as given in a public field.
 */
package com.priviro.services.event;

public class SortShopFilterEvent {

    public String setCheckedShopType;

    public SortShopFilterEvent(String setCheckedShopType) {
        this.setCheckedShopType = setCheckedShopType;
    }
}
