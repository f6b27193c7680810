package com.priviro.services.event;

import com.priviro.services.model.Photo;

import java.util.List;

/**
 * Posted (sticky) when the user picked portfolio photos to send to a professional in a chat.
 */
public class PortfolioSelectionEvent {
    List<Photo> photos;

    public PortfolioSelectionEvent(List<Photo> photos) {
        this.photos = photos;
    }

    public List<Photo> getPhotos() {
        return photos;
    }
}
