/*
 * Same shape as UpdateClientEvent: one Client set by the constructor and read through getClient.
 */
package com.priviro.services.event;

import com.priviro.services.model.Client;

public class ViewClientEvent {

    Client client;

    public ViewClientEvent(Client client) {
        this.client = client;
    }

    public Client getClient() {
        return client;
    }
}
