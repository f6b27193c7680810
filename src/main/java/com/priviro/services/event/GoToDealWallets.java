/*
 * Fieldless marker; its type alone tells receivers what to do.
 */
package com.priviro.services.event;

public class GoToDealWallets {
    public GoToDealWallets(){
    }

}
