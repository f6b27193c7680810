/*
 * Declares the callback that receives the link data once the server returns it.
 */
package com.priviro.services.home.artist.home.business;

import com.priviro.services.model.FormUrl;

public interface FormUrlCallback {
    void success(FormUrl formUrl);
}
