/*
 * Bundles a Review with its Professional in two public fields set by a single constructor.
 */
package com.priviro.services.event;

import com.priviro.services.model.Professional;
import com.priviro.services.model.Review;

public class ReviewSuccessEvent {
    public Professional professional;
    public Review review;

    /**
     * Takes the review first and the professional second, the reverse of the order in which the
     * fields are declared.
     */
    public ReviewSuccessEvent(Review review, Professional professional) {
        this.professional = professional;
        this.review = review;
    }

}
