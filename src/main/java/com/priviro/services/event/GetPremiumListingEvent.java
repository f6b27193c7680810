/*
 * Carries a category ID and a category name as two public Strings, set together by the
 * constructor.
 */
package com.priviro.services.event;

public class GetPremiumListingEvent {
    public String categoryId;
    public String categoryName;

    public GetPremiumListingEvent(String categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

}
