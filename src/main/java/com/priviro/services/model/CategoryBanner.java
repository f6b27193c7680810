package com.priviro.services.model;

/**
 * Extends Banner with display settings. Its int image hides Banner's String image, so the field
 * seen depends on whether the reference is typed Banner or CategoryBanner.
 */
public class CategoryBanner extends Banner {
    public int image;
    public String title;
    public int strokeColor, textColor, buttonTitle;
    public String trackId;
    public DiscoveryItem categoryModel;
    public int artistFilter;
    public int indieArtistFilter;
    public int shopFilter;
    public int housecallFilter;
}
