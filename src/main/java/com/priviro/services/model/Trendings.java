/*
 * One trending entry read from JSON: a trending keyword with its photos, plus a plain keyword and
 * a single image string.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Trendings {

    @JsonProperty("trending_keyword")
    public String trendingKeyword;

    @JsonProperty("photos")
    public List<DiscoveryPhoto> photoList;

    @JsonProperty("keyword")
    public String keyword;

    /**
     * The image key fills photo, while photoList comes from photos; the two are unrelated.
     */
    @JsonProperty("image")
    public String photo;

    /**
     * Only trendingKeyword and photoList have accessors; keyword and photo are read as public
     * fields.
     */
    public String getTrendingKeyword() {
        return trendingKeyword;
    }

    public void setTrendingKeyword(String trendingKeyword) {
        this.trendingKeyword = trendingKeyword;
    }

    public List<DiscoveryPhoto> getPhotoList() {
        return photoList;
    }


    public void setPhotoList(List<DiscoveryPhoto> photoList) {
        this.photoList = photoList;
    }
}
