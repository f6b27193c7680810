package com.priviro.services.event;

/**
 * Holds no position; the receiver supplies its own current position.
 */
public class RefreshSettingsPageItemsEvent {

    // This event class is used to tell SettingsFragment to reload the current list of Items
    // By calling Fragment.switchView(this.currentPosition);

}
