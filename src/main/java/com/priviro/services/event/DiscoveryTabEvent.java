/*
 * Carries one integer tab id in a public field.
 */
package com.priviro.services.event;

public class DiscoveryTabEvent {

    public int tabId;

    public DiscoveryTabEvent(int tabId){
        this.tabId = tabId;
    }
}
