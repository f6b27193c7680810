/*
 * Carries one reviewImage string, set by the constructor and returned unchanged by getReviewImage.
 */
package com.priviro.services.event;

public class DisplayGalleryDialogEvent {
    String reviewImage;
    public DisplayGalleryDialogEvent(String reviewImage) {
        this.reviewImage = reviewImage;
    }

    public String getReviewImage() {
        return reviewImage;
    }
}
