/*
 * Jackson-mapped promo discount: the amount as a double plus its display string.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PriceDiscount {

    @JsonProperty("promo_discount_price")
    public double discountPrice;

    @JsonProperty("promo_discount_price_display")
    public String discountPriceDisplay;

}
