/*
 * Holds a professional id and a photo type in private, mutable fields, with a getter and a setter
 * for each. Any holder of the event can therefore replace either value after construction, and
 * later reads see the new value.
 */
package com.priviro.services.event;

public class SearchResultsDiscoveryProfessionalWorksEvent {
    private String proId;
    private String photoType;

    public SearchResultsDiscoveryProfessionalWorksEvent(String proId, String photoType) {
        this.proId = proId;
        this.photoType = photoType;
    }

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public String getPhotoType() {
        return photoType;
    }

    public void setPhotoType(String photoType) {
        this.photoType = photoType;
    }
}
