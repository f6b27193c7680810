package com.priviro.services.event;

/**
 * This event class is fired by the {@link com.priviro.services.fragment.OfferCategoryActivityFragment} after a
 * user clicks an item listed in the {@link com.priviro.services.fragment.SortOrderBottomSheet}. This fired event
 * gives us a String identifying the value of the corresponding item.
 */

public class SortOrderFilterSetEvent {

    public String filter;

    /**
     * The filter string is stored as given; an unrecognised value is not rejected here, so
     * receivers must handle it.
     */
    public SortOrderFilterSetEvent(String filter) {
        this.filter = filter;
    }
}
