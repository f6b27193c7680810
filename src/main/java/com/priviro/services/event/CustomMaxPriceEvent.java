/*
 * Carries a maximum price as a String in a public field.
 */
package com.priviro.services.event;

public class CustomMaxPriceEvent {

  public String maxPrice;

    public CustomMaxPriceEvent(String maxPrice){
        this.maxPrice = maxPrice;
    }
}
