/*
 * Empty marker class with only a no-argument constructor.
 */
package com.priviro.services.event;

public class NavigateToUserCreditsEventFromReact {
    public NavigateToUserCreditsEventFromReact(){
    }

}
