/*
 * Carries nothing; instances differ only in identity, never in content.
 */
package com.priviro.services.event;

public class GoToHomeFragmentEvent {
    public GoToHomeFragmentEvent(){

    }
}
