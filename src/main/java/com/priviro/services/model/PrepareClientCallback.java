/*
 * Callback whose done method receives a Client.
 */
package com.priviro.services.model;

public interface PrepareClientCallback {

    void done(Client client);
}
