package com.priviro.services.util;

/**
 * Called back once the app has switched to another of the user's accounts (the primary one or
 * one of the professional accounts kept beside it).
 */
public interface SwitchAccountCallback {
    void done();
}
