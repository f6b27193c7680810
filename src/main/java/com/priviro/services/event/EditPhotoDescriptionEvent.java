/*
 * Carries one Photo in a public, reassignable field.
 */
package com.priviro.services.event;

import com.priviro.services.model.Photo;

public class EditPhotoDescriptionEvent {
    public Photo photo;
    public EditPhotoDescriptionEvent(Photo photo){
        this.photo = photo;
    }
}
