/*
 * Base callback for profile loads with two done overloads, one taking raw JSON and one taking a
 * typed object with an error; by default each only logs.
 */
package com.priviro.services;

import com.priviro.services.model.ErrorObject;

import org.json.JSONObject;

import timber.log.Timber;

public abstract class ProfileLoadResponse<E> {

    public void done(boolean success, JSONObject results) {
        Timber.d("Not Implemented");
    }

    public void done(boolean success, E responseObject, ErrorObject errorObject) {
        Timber.d("Not Implemented");
    }
}
