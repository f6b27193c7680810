/*
 * Reports a position and, through one of its two constructors, a bookmark status; isExpandedView
 * records which constructor built the object.
 */
package com.priviro.services.event;

public class FavoriteDiscoveryWorksEvent {

    private int selectedPosition;
    private boolean isBookmarked, isExpandedView;

    /**
     * Leaves isBookmarked at its default false and marks the event as not coming from the expanded
     * view.
     */
    public FavoriteDiscoveryWorksEvent(int position ) {
       this.selectedPosition = position;
        isExpandedView = false;
    }


    public FavoriteDiscoveryWorksEvent(boolean status , int position) {
        this.isBookmarked = status;
        this.selectedPosition = position;
        isExpandedView = true;
    }

    public boolean isBookmarked() {
        return isBookmarked;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public boolean isExpandedView() {
        return isExpandedView;
    }
}
