/*
 * Wraps a list of Country objects in a public field assigned by the constructor.
 */
package com.priviro.services.event;

import com.priviro.services.model.Country;

import java.util.List;

public class CountriesLoadEvent {

    public List<Country> countries;

    public CountriesLoadEvent(List<Country> countries){
        this.countries = countries;
    }
}
