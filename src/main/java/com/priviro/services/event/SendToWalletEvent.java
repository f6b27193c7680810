/*
 * Carries one int id, stored as given in a public field.
 */
package com.priviro.services.event;

public class SendToWalletEvent {

    public int id;

    public SendToWalletEvent(int id) {
        this.id = id;
    }
}
