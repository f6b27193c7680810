/*
 * Carries one Professional, set by the constructor and returned unchanged by getProfessional.
 */
package com.priviro.services.event;

import com.priviro.services.model.Professional;

public class PassProfessionalEvent {
    Professional professional;
    public PassProfessionalEvent(Professional professional) {
        this.professional = professional;
    }

    public Professional getProfessional() {
        return professional;
    }
}
