/*
 * Declares an empty class, so an instance carries no data beyond its type.
 */
package com.priviro.services.event;

public class SwitchToBusinessTabEvent {
}
