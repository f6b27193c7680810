package com.priviro.services.event;

/**
 * Carries no deal fields, only the request to switch views.
 */
public class ShowCreateDealViewEvent {

    // This class tells the appropriate Activity that it should hide the profile view elements
    // and show the Create New Deal elements instead.

}
