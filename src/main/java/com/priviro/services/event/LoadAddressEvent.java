/*
 * Empty marker class with no fields and no arguments.
 */
package com.priviro.services.event;

public class LoadAddressEvent {
    public LoadAddressEvent(){
    }
}
