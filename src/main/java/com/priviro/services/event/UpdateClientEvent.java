/*
 * Holds one Client reference, set only by the constructor and read through getClient, with no
 * setter.
 */
package com.priviro.services.event;

import com.priviro.services.model.Client;

public class UpdateClientEvent {
    Client client;
    public UpdateClientEvent(Client client) {
        this.client = client;
    }

    public Client getClient() {
        return client;
    }
}
