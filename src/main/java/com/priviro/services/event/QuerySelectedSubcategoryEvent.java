package com.priviro.services.event;

/**
 * Has no fields, so receivers cannot tell which list was left unselected.
 */
public class QuerySelectedSubcategoryEvent {
    // This is class empty due to that it only used to bypass situation when
    // user did not select either subcategory nor master category from the list.
}
