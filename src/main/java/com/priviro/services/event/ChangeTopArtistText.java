/*
 * Carries one boolean flag, stored in a public field.
 */
package com.priviro.services.event;

public class ChangeTopArtistText {

    public boolean shop;

    public ChangeTopArtistText(boolean shop){
        this.shop = shop;
    }
}
