package com.priviro.services.event;

/**
 * Signal-only; holds no reference to which spinner is shown.
 */
public class RemoveProgressEvent {
    // Remove spinner scene
}
