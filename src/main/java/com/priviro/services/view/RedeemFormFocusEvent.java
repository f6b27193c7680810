/*
 * An empty class with no fields or methods; an instance carries no data beyond its type.
 */
package com.priviro.services.view;

public class RedeemFormFocusEvent {
}
