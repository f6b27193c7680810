/*
 * Placeholder trending entry whose keyword fields default to a fixed hashtag, with its accessors
 * redirected to this class's own fields.
 */
package com.priviro.services.model;

import java.util.List;

public class EmptyTrendings extends Trendings {
    /**
     * trendingKeyword and keyword start as the same string, but only trendingKeyword is reached by
     * the overridden accessors.
     */
    public String trendingKeyword = "#priviro";
    public List<DiscoveryPhoto> photoList;
    public String photo = "";
    public String keyword = "#priviro";

    public EmptyTrendings() {

    }

    @Override
    public String getTrendingKeyword() {
        return trendingKeyword;
    }

    @Override
    public void setTrendingKeyword(String trendingKeyword) {
        this.trendingKeyword = trendingKeyword;
    }

    /**
     * photoList has no initializer, so this returns null until setPhotoList is called.
     */
    @Override
    public List<DiscoveryPhoto> getPhotoList() {
        return photoList;
    }

    @Override
    public void setPhotoList(List<DiscoveryPhoto> photoList) {
        this.photoList = photoList;
    }
}
