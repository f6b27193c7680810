/*
 * Pairs a Review with an int position; the constructor's review and position arguments land in
 * lastReview and pos.
 */
package com.priviro.services.event;

import com.priviro.services.model.Review;

public class ReviewGalleryEvent {

    public Review lastReview;
    public int pos;

    public ReviewGalleryEvent(Review review, int position) {
        this.lastReview = review;
        this.pos = position;
    }
}
