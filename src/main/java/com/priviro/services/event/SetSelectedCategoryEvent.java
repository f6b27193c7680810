package com.priviro.services.event;

public class SetSelectedCategoryEvent {

    /**
     * This event class is used to perform data passing for CategoryActivityFragment because we don't
     * know what type this fragment is, hence we cannot get the appropriate DiscoveryItem for the
     * user's selection.
     *
     * What we can know is which position of the categories the user has selected, so the
     * fragment will use the position and standard way of getting the selected discovery item.
     **/

    public String categoryId;

    public int position;

    /**
     * Both values are stored as given; a position outside the category list reaches the receiver
     * unchanged, so the receiver must check bounds.
     */
    public SetSelectedCategoryEvent(String categoryId, int position) {
        this.categoryId = categoryId;
        this.position = position;
    }
}
