/*
 * Carries one Client reference, stored as given in a public field.
 */
package com.priviro.services.event;

import com.priviro.services.model.Client;

public class SelectClientEvent {

    public Client client;

    public SelectClientEvent(Client client) {
        this.client = client;
    }

}
