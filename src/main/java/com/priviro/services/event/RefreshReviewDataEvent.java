/*
 * Bundles a review's text and id with an int position in public fields, each set once by the
 * constructor in that argument order.
 */
package com.priviro.services.event;

public class RefreshReviewDataEvent {

    public String text, reviewId;
    public int position;

    public RefreshReviewDataEvent(String text, String reviewId, int position) {
        this.text = text;
        this.reviewId = reviewId;
        this.position = position;
    }
}
