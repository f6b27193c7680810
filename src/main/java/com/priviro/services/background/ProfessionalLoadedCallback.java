/*
 * Callback interface whose done method reports whether a professional load succeeded.
 */
package com.priviro.services.background;

public interface ProfessionalLoadedCallback {
    void done(boolean success);
}
