/*
 * Carries one integer position in a public field.
 */
package com.priviro.services.event;

public class CountryItemSelectedEvent {
    public int position;

    public CountryItemSelectedEvent(int position){
        this.position = position;
    }
}
