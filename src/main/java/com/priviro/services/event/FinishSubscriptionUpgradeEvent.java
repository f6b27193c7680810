/*
 * Stateless marker; creating and delivering it is the whole payload.
 */
package com.priviro.services.event;

public class FinishSubscriptionUpgradeEvent {
    public FinishSubscriptionUpgradeEvent(){
    }
}
