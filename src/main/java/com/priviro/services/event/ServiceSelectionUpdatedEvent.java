package com.priviro.services.event;

import com.priviro.services.model.MasterCategory;

import java.util.List;

/**
 * Carries a list of MasterCategory items. The constructor and setServices both store the caller's
 * list reference rather than a copy, so later changes to that list show through getServices.
 */
public class ServiceSelectionUpdatedEvent {

    List<MasterCategory> services;

    public ServiceSelectionUpdatedEvent(List<MasterCategory> services) {
        this.services = services;
    }

    public List<MasterCategory> getServices() {
        return services;
    }

    public void setServices(List<MasterCategory> services) {
        this.services = services;
    }
}
