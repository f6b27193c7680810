/*
 * Models one coupon, deal voucher or wallet entry as the server sends it. It carries the code, the
 * campaign link, the discount amount and type, expiry and usage times as raw strings, point and
 * credit totals, and many ready-made display strings. Raw numbers and their display strings arrive
 * as separate fields, such as creditsTotal and creditsTotalDisplay, and nothing here derives one
 * from the other. The type field carries no @JsonProperty, unlike discountType, which is read from
 * discount_type.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Coupon {

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_DISCOUNT_PERCENT = 1;
    public static final int TYPE_DISCOUNT_AMOUNT = 2;
    public static final int TYPE_HEADER = 1000;
    public static final int TYPE_ADD = 500;

    @JsonProperty("campaign_id")
    public String campaignId;

    @JsonProperty("code")
    public String code;

    @JsonProperty("discount_type")
    public int discountType;

    /**
     * Stored as a float, while Campaign reads the same key into a double, so large or finely
     * fractional amounts lose precision here.
     */
    @JsonProperty("discount_amount")
    public float discountAmount;

    @JsonProperty("created_at")
    public String createdAt;

    @JsonProperty("updated_at")
    public String updatedAt;

    @JsonProperty("user_id")
    public String userId;

    @JsonProperty("gmv_count")
    public double gmvCount;

    /**
     * campaign has no annotation; campaignId beside it holds the id read from campaign_id.
     */
    public Campaign campaign;

    @JsonProperty("referrer_user_id")
    public String referrerUserId;

    @JsonProperty("usage_limit")
    public int usageLimit;
    @JsonProperty("_id")
    public String id;
    /**
     * Both service prices are ints. The formatted text arrives separately in
     * serviceOriginalPriceDisplay and serviceDiscountedPriceDisplay.
     */
    @JsonProperty("service_original_price")
    public int serviceOriginalPrice;
    @JsonProperty("service_discounted_price")
    public int serviceDiscountedPrice;
    @JsonProperty("promo_discounted_price_display")
    public String offerPromoPrice;
    @JsonProperty("promo_coupon_name_display")
    public String offerPromoName;
    @JsonProperty("text_popup_title")
    public String textPopupTitle;
    @JsonProperty("text_popup_description")
    public String textPopupDesc;
    @JsonProperty("image_referee_popup")
    public String imagePopup;
    @JsonProperty("service_usage_expire_at")
    public String serviceUsageExpireAt;
    /**
     * The three expiring-soon counts are ints taken straight from the server; the class does not
     * work them out from the expiry dates.
     */
    @JsonProperty("discount_usage_expiring_soon")
    public int discountExpiring;
    @JsonProperty("points_expiring_soon")
    public int pointExpiring;
    @JsonProperty("credits_expiring_soon")
    public int creditExpiring;
    @JsonProperty("points_total")
    public float pointsTotal;
    @JsonProperty("points_total_display")
    public String pointsTotalDisplay;
    @JsonProperty("credits_total")
    public float creditsTotal;
    @JsonProperty("credits_total_display")
    public String creditsTotalDisplay;
    @JsonProperty("credits_remaining")
    public double creditsRemaining;
    @JsonProperty("credits_remaining_display")
    public String creditsRemainingDisplay;
    @JsonProperty("points_remaining_display")
    public String pointsRemainingDisplay;

    public int type;
    @JsonProperty("description_display")
    public String description;
    @JsonProperty("expiry_display")
    public String expiryDisplay;
    @JsonProperty("code_already_redeemed_display")
    public String alreadyRedeemed;
    @JsonProperty("title_display")
    public String title;
    @JsonProperty("wallet_id")
    public String walletId;
    /**
     * image, expiryText and expiryDateDisplay are unannotated, unlike the display fields around
     * them.
     */
    public String image;
    public String expiryText;
    public String expiryDateDisplay;
    @JsonProperty("pending")
    public int pending;
    @JsonProperty("deal_id_from")
    public String dealId;
    @JsonProperty("discount_amount_display")
    public String discountAmountDisplay;
    @JsonProperty("booking_id_used_in")
    public String bookingIdUsedIn;
    /**
     * The booking a coupon was spent on arrives twice: as an id in bookingIdUsedIn and as a nested
     * Appointment object from booking_used_in.
     */
    @JsonProperty("booking_used_in")
    public Appointment appointment;
    @JsonProperty("discount_redeem_expire_at")
    public String discountRedeemExpireAt;
    @JsonProperty("service_discounted_price_display")
    public String serviceDiscountedPriceDisplay;
    @JsonProperty("service_original_price_display")
    public String serviceOriginalPriceDisplay;
    @JsonProperty("campaign_code_id")
    public String campaignCodeId;
    @JsonProperty("refunded_at")
    public String refundedAt;
    @JsonProperty("deal_photos")
    public List<Photo> dealPhotoList;
}
