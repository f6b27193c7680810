package com.priviro.services.event;

import com.priviro.services.model.ServiceMenu;

/**
 * Event carrying the <code>ServiceMenu</code> object of the menu to be edited
 */
public class EditMenuEvent {
    ServiceMenu menu;

    /**
     * @param menu Service Menu Object
     */
    public EditMenuEvent(ServiceMenu menu){
        // Keeps the caller's menu reference, so edits a receiver makes change that same object.
        this.menu = menu;
    }

    /**
     * @return Service Menu Object to be edited
     */
    public ServiceMenu getServiceMenu(){
        return menu;
    }
}
