package com.priviro.services.event;

/** This event is fired on tap on Recently added image to show images from pro as tap from SR */
public class SearchResultsProfessionalPortfolioEvent {
    private String proID;
    private String photoType;

    public SearchResultsProfessionalPortfolioEvent(String proID, String photoType) {
        this.proID = proID;
        this.photoType = photoType;
    }

    public String getProID() {
        return proID;
    }

    /**
     * The setters make this instance mutable; a receiver that changes proID or photoType alters it
     * for every other holder.
     */
    public void setProID(String proID) {
        this.proID = proID;
    }

    public String getPhotoType() {
        return photoType;
    }

    public void setPhotoType(String photoType) {
        this.photoType = photoType;
    }
}
