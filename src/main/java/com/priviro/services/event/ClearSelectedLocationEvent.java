/*
 * Declares a class with only an empty constructor and no fields.
 */
package com.priviro.services.event;

public class ClearSelectedLocationEvent {
    public ClearSelectedLocationEvent() {
    }
}
