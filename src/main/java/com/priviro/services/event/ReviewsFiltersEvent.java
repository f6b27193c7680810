/*
 * Carries two strings, categories and categoriesText, both public and assigned in the
 * constructor's argument order.
 */
package com.priviro.services.event;

public class ReviewsFiltersEvent {

    public String categories, categoriesText;

    public ReviewsFiltersEvent(String categories, String categoriesText) {
        this.categories = categories;
        this.categoriesText = categoriesText;
    }

}
