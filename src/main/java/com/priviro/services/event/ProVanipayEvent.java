/*
 * Carries one Professional reference, stored as given in the public field pro.
 */
package com.priviro.services.event;

import com.priviro.services.model.Professional;

public class ProVanipayEvent {

    public Professional pro;

    public ProVanipayEvent(Professional pro) {
        this.pro = pro;
    }

}
