package com.priviro.services.event;

/**
 * Distinct from SendToRedeemFormEvent, although both are empty.
 */
public class ScrollToRedeemFormEvent {
    // This class is empty without params because its only use is for
    // to let PromotionsBottomSheet class implements
    // this class to show by default or to go on top of the screen.
}
