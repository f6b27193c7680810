/*
 * Wraps one Country in a public field set by the constructor.
 */
package com.priviro.services.event;

import com.priviro.services.model.Country;

public class CountrySelectedEvent {
    public Country country;

    public CountrySelectedEvent(Country country){
        this.country = country;
    }
}
