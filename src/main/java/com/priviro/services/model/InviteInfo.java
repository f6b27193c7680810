/*
 * Holds the invite screen text, a referrer image, and the gift amounts for both referrer and
 * referee.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class InviteInfo {
    @JsonProperty("home_screen_invite_text")
    public String inviteText;

    @JsonProperty("image_referrer")
    public String imageReferrer;

    /**
     * The JSON keys say discount while the field names say credits; each amount arrives as an int
     * plus a pre-formatted display string.
     */
    @JsonProperty("referrer_gift_discount_amount")
    public int referrerGiftCreditsAmount;

    @JsonProperty("referrer_gift_discount_amount_display")
    public String referrerGiftCreditsAmountDisplay;

    @JsonProperty("referee_gift_discount_amount")
    public int refereeGistCreditsAmount;

    @JsonProperty("referee_gift_discount_amount_display")
    public String refereeGistCreditsAmountDisplay;
}
