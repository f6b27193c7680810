package com.priviro.services.event;

/**
 * Holds no message text; only the class type is posted.
 */
public class ShowNtucLinkContactToastEvent {

    // Class informing the NTUC bottom sheet to show a toast telling the user to contact support

}
