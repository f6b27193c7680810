/*
 * Bundles two lists given at construction with a Service that is set afterwards through a setter;
 * only the Service has a setter.
 */
package com.priviro.services.event;

import com.priviro.services.model.MasterCategory;
import com.priviro.services.model.ProfessionalService;
import com.priviro.services.model.Service;

import java.util.List;

public class AddServicesEvent {

    private List<MasterCategory> masterCategories;
    List<ProfessionalService> categories;
    /**
     * Stays null until setServiceEdit is called, because the constructor never assigns it.
     */
    Service serviceEdit;

    public AddServicesEvent(List<MasterCategory> masterCategories, List<ProfessionalService> categories) {
        this.masterCategories = masterCategories;
        this.categories = categories;
    }

    public List<ProfessionalService> getCategories() {
        return categories;
    }

    public Service getServiceEdit() {
        return serviceEdit;
    }

    public void setServiceEdit(Service serviceEdit) {
        this.serviceEdit = serviceEdit;
    }

    public List<MasterCategory> getMasterCategories() {
        return masterCategories;
    }

}
