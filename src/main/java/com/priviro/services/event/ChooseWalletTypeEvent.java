/*
 * Holds two boolean flags; the constructor takes credits first and then points, the reverse of the
 * field order.
 */
package com.priviro.services.event;

public class ChooseWalletTypeEvent {

    public boolean fromProfilePoints;
    public boolean fromProfileCredits;

    public ChooseWalletTypeEvent(boolean fromProfileCredits, boolean fromProfilePoints) {
        this.fromProfileCredits = fromProfileCredits;
        this.fromProfilePoints = fromProfilePoints;
    }
}
