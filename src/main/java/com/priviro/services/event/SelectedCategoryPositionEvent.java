/*
 * Carries one int position, stored as given in a public field.
 */
package com.priviro.services.event;

public class SelectedCategoryPositionEvent {
    public int position;

    public SelectedCategoryPositionEvent(int position) {
        this.position = position;
    }
}
