/*
 * Carries one boolean, fromRegistration, which the no-argument constructor leaves at its false
 * default.
 */
package com.priviro.services.event;

public class UserLoginEvent {

    public boolean fromRegistration = false;

    public UserLoginEvent(boolean fromRegistration) {
        this.fromRegistration = fromRegistration;
    }

    public UserLoginEvent() {

    }
}
