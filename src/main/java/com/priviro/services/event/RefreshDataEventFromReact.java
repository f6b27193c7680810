package com.priviro.services.event;

/**
 * Being a separate class is what lets receivers tell this refresh apart.
 */
public class RefreshDataEventFromReact {
    // Empty event, used for tracking only.
}
