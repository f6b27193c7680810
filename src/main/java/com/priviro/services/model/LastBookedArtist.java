/*
 * Declares no fields or methods, so an instance carries nothing beyond its type.
 */
package com.priviro.services.model;

public class LastBookedArtist {
}
