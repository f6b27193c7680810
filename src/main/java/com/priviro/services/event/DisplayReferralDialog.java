/*
 * Carries an Account and a fromDeeplinkReferral flag, both public fields set by the constructor
 * and open to later reassignment.
 */
package com.priviro.services.event;

import com.priviro.services.model.Account;

public class DisplayReferralDialog {
    public Account account;
    public boolean fromDeeplinkReferral;

    public DisplayReferralDialog(Account account, boolean fromDeeplinkReferral) {
        this.account = account;
        this.fromDeeplinkReferral = fromDeeplinkReferral;
    }
}
