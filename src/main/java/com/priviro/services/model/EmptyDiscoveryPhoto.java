/*
 * Placeholder discovery entry whose image URL always reads as the empty string instead of null.
 */
package com.priviro.services.model;

public class EmptyDiscoveryPhoto extends DiscoveryPhoto {
    private String imageUrl = "";

    public EmptyDiscoveryPhoto() {

    }

    /**
     * Reads this class's own imageUrl, so the inherited setImageUrl changes the parent field but
     * not what this getter returns.
     */
    @Override
    public String getImageUrl() {
        return imageUrl;
    }
}
