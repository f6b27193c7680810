/*
 * Signals that professional credits loaded, so the add-on list request can start.
 */
package com.priviro.services.home.artist.home.subscription.detail;

interface GetProfessionalCreditsCallback {
    void success();
}
