/*
 * Single-method callback delivering one boolean result through done.
 */
package com.priviro.services.util;

public interface HasAccessCallback {
    void done(boolean b);
}
