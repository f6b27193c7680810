/*
 * Deserialization target holding a Pagination object and a list of Photo from the "pagination" and
 * "photos" keys, both null when absent.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PhotosResponseWrapper {

    @JsonProperty("pagination")
    private Pagination pagination;

    @JsonProperty("photos")
    private List<Photo> photos;
    
    /**
     * The empty constructor lets a JSON binder create the object before filling its private
     * fields.
     */
    public PhotosResponseWrapper() {
	}
    
    public Pagination getPagination() {
		return pagination;
	}
    
    public List<Photo> getPhotos() {
		return photos;
	}
}
