package com.priviro.services.event;

/**
 * Counterpart to ScrollToRedeemFormEvent; both are empty and distinguished by type only.
 */
public class SendToRedeemFormEvent {
    // This class is empty without params because its only use is for
    // to let PromotionsBottomSheet class implements
    // this class to go show redeem promotion form.
}
