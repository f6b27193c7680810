/*
 * A gallery entry that is a file path or a folder, with a selection flag; a folder can hold a
 * nested list of entries.
 */
package com.priviro.services.model;

import java.util.ArrayList;

public class CustomGallery {

    public String sdcardPath;
    public boolean isSeleted = false;
    public String folder;
    public boolean isFolder;

    /**
     * Stays null until setGalleryList is called.
     */
    ArrayList<CustomGallery> galleryList;


    public ArrayList<CustomGallery> getGalleryList()
    {
        return galleryList;
    }

    public void setGalleryList(ArrayList<CustomGallery> gList)
    {
        this.galleryList = gList;
    }
}
