/*
 * Carries one integer position in a public field.
 */
package com.priviro.services.event;

public class DealBannerGalleryEvent {

    public int pos;

    public DealBannerGalleryEvent(int pos) {
        this.pos = pos;
    }
}
