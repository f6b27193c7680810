package com.priviro.services.event;

/**
 * Signal-only; nothing about the payout form is passed along.
 */
public class ShowPayoutHelpDialogEvent {
    // Dialog tells user to fill in the payout form
}
