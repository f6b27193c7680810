/*
 * Carries a Professional and a DiscoveryPhoto, read through getters. Only the two-argument
 * constructor sets the photo.
 */
package com.priviro.services.event;

import com.priviro.services.model.DiscoveryPhoto;
import com.priviro.services.model.Professional;

public class MessageProfessionalEvent {
    Professional professional;
    DiscoveryPhoto discoveryPhoto;

    /**
     * Leaves discoveryPhoto null, so getDiscoveryPhoto returns null for events built this way.
     */
    public MessageProfessionalEvent(Professional professional) {
        this.professional = professional;
    }

    public MessageProfessionalEvent(Professional professional, DiscoveryPhoto discoveryPhoto) {
        this.professional = professional;
        this.discoveryPhoto = discoveryPhoto;
    }

    public Professional getProfessional() {
        return professional;
    }

    public DiscoveryPhoto getDiscoveryPhoto() {
        return discoveryPhoto;
    }


}
