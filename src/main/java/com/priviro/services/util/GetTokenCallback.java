/*
 * Callback receiving an id on success or a message string on failure.
 */
package com.priviro.services.util;

public interface GetTokenCallback {
    void success(String id);
    void failure(String s);
}
