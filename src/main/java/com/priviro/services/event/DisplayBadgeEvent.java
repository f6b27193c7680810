/*
 * Pairs a Badge with a Bitmap and an isDisplayed flag. All three are set once in the constructor,
 * exposed through getters and stored without null checks.
 */
package com.priviro.services.event;

import android.graphics.Bitmap;

import com.priviro.services.model.Badge;

public class DisplayBadgeEvent {
    Badge badge;
    Bitmap bitmap;
    boolean isDisplayed;

    public DisplayBadgeEvent(Badge badge, Bitmap bitmap, boolean isDisplayed) {
        this.badge = badge;
        this.bitmap = bitmap;
        this.isDisplayed = isDisplayed;
    }

    public Badge getBadge() {
        return badge;
    }

    public boolean isDisplayed() {
        return isDisplayed;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
