/*
 * Carries a follow or bookmark flag together with one of three targets: a list position, a
 * DiscoveryItem or a Professional. Each constructor fills only its own target and leaves the
 * others at -1 or null. A receiver can therefore check for -1 or null to see which kind of event
 * it got.
 */
package com.priviro.services.event;

import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.Professional;

public class FavoriteProfessionalEvent {

    private final boolean isFollowed;
    private final int selectedPosition;
    private DiscoveryItem item=null;
    private Professional professional=null;

    public FavoriteProfessionalEvent(boolean isFollowed, int position) {
        this.isFollowed = isFollowed;
        this.selectedPosition = position;
    }

    public FavoriteProfessionalEvent(boolean isBookmarked,DiscoveryItem item) {
        this.isFollowed = isBookmarked;
        // -1 marks that no list position applies, as in the Professional constructor.
        this.selectedPosition=-1;
        this.item = item;
    }

    public FavoriteProfessionalEvent(boolean isBookmarked, Professional pro) {
        this.isFollowed = isBookmarked;
        this.professional = pro;
        this.selectedPosition=-1;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public DiscoveryItem getItem(){
        return this.item;
    }

    public Professional getProfessional(){
        return this.professional;
    }
}
