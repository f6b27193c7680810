/*
 * Carries one DiscoveryPhoto, set by the constructor and returned unchanged by
 * getSelectedDiscoveryPhoto.
 */
package com.priviro.services.event;

import com.priviro.services.model.DiscoveryPhoto;

public class LikesPhotoDeletedEvent {
    DiscoveryPhoto selectedDiscoveryPhoto;

    public LikesPhotoDeletedEvent(DiscoveryPhoto selectedDiscoveryPhoto) {
        this.selectedDiscoveryPhoto = selectedDiscoveryPhoto;
    }

    public DiscoveryPhoto getSelectedDiscoveryPhoto() {
        return selectedDiscoveryPhoto;
    }
}
