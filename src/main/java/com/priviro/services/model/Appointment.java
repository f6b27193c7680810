/*
 * Maps one booking from the API. Jackson fills the annotated fields from snake_case keys,
 * including the nested professional, customer, services, reviews, payment and address objects.
 * Most prices arrive twice, as a float amount and as a server-formatted display string. The fields
 * after the "Priviro data" marker carry no annotation and hold flat name, card, payout, guest and
 * review details. shouldNeedReview is the only behaviour, and it reads action together with
 * publishedReviewIds.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Appointment extends CalendarItem {

    @JsonProperty("master_id")
    public String masterId;

    /**
     * A bare int code; shouldNeedReview compares it with 1, and this class gives no other value a
     * meaning.
     */
    @JsonProperty("action")
    public int action;

    @JsonProperty("action_at")
    public String actionAt;

    /**
     * The annotation, not the field name, fixes the JSON key, so this snake_case field can be
     * renamed without changing what is read.
     */
    @JsonProperty("rescheduled_at")
    public String rescheduled_at;

    @JsonProperty("start_buffer")
    public String startBuffer;

    @JsonProperty("end_buffer")
    public String endBuffer;

    @JsonProperty("professional_id")
    public String professionalId;

    @JsonProperty("professional_user_id")
    public String professionalUserId;

    @JsonProperty("professional")
    public Professional professional;

    @JsonProperty("customer_id")
    public String customerId;

    @JsonProperty("customer_user_id")
    public String customerUserId;

    /**
     * Read as a full Client object, beside the separate customer_id and customer_user_id strings.
     */
    @JsonProperty("customer")
    public Client customer;

    /**
     * A primitive boolean read from "is_housecall", so it stays false when the key is absent.
     */
    @JsonProperty("is_housecall")
    public boolean housecall;

    /**
     * Held as an int rather than a boolean, so callers compare it with a number.
     */
    @JsonProperty("is_deal_booking")
    public int isDealBooking;

    @JsonProperty("vpay")
    public String vpay;

    /**
     * Boxed, so it is null when the key is absent, unlike the primitive ints and floats around it,
     * which fall back to 0.
     */
    @JsonProperty("lead_time_cancellation")
    public Integer leadTimeCancellation;

    @JsonProperty("service_rules")
    public String serviceRules;

    /**
     * Filled from the "notes_private" key.
     */
    @JsonProperty("notes_private")
    public String professionalNotes;

    @JsonProperty("currency_code")
    public String currencyCode;

    @JsonProperty("services")
    public List<Service> services;

    @JsonProperty("reviews")
    public List<Review> reviews;

    /**
     * shouldNeedReview treats a null list and an empty list the same way.
     */
    @JsonProperty("published_review_ids")
    public List<String> publishedReviewIds;

    @JsonProperty("photos")
    public PhotosResponseWrapper photos;

    @JsonProperty("rewards")
    public LoyaltyRewards rewards;

    @JsonProperty("credit_card")
    public CreditCard creditCard;

    @JsonProperty("credit_card_id")
    public String creditCardId;

    @JsonProperty("payment_method")
    public int paymentMethod;

    @JsonProperty("payment")
    public Payment payment;

    @JsonProperty("payout")
    public Payout payout;

    @JsonProperty("deal_payment")
    public DealPayment dealPayment;

    /**
     * The nested Address object and the flattened address_* fields that follow are separate keys
     * in the same response, and nothing here keeps them in step.
     */
    @JsonProperty("address")
    public Address address;

    @JsonProperty("address_id")
    public String addressId;

    @JsonProperty("address_name")
    public String addressName;

    @JsonProperty("address_address1")
    public String addressAddress1;

    @JsonProperty("address_address2")
    public String addressAddress2;

    @JsonProperty("address_city")
    public String addressCity;

    @JsonProperty("address_state")
    public String addressState;

    @JsonProperty("address_postal_code")
    public String addressPostalCode;

    @JsonProperty("address_country")
    public String addressCountry;

    /**
     * Primitive doubles, so an absent key leaves 0.0, which is itself a valid coordinate.
     */
    @JsonProperty("address_latitude")
    public double addressLatitude;

    @JsonProperty("address_longitude")
    public double addressLongitude;

    @JsonProperty("address_notes")
    public String addressNotes;

    /**
     * Each amount is paired with a *_display string that is stored as sent, with no formatting
     * done in this class.
     */
    @JsonProperty("price_service")
    public float priceService;

    @JsonProperty("price_service_display")
    public String priceServiceDisplay;

    @JsonProperty("price_additional")
    public float priceAdditional;

    @JsonProperty("price_additional_display")
    public String priceAdditionalDisplay;

    @JsonProperty("price_housecall")
    public float priceHousecall;

    @JsonProperty("price_housecall_display")
    public String priceHousecallDisplay;

    @JsonProperty("price_total")
    public float priceTotal;

    @JsonProperty("price_total_display")
    public String priceTotalDisplay;

    /**
     * Only a display string is read for this discount, with no numeric partner.
     */
    @JsonProperty("price_discount_display")
    public String priceDiscountDisplay;

    @JsonProperty("price_further_discount")
    public float priceFurtherDiscount;

    @JsonProperty("price_further_discount_display")
    public String priceFurtherDiscountDisplay;

    @JsonProperty("price_subtotal")
    public float priceSubtotal;

    @JsonProperty("price_subtotal_display")
    public String priceSubtotalDisplay;

    @JsonProperty("price_credit")
    public float priceCredit;

    @JsonProperty("price_credit_display")
    public String priceCreditDisplay;

    @JsonProperty("price_final")
    public float priceFinal;

    @JsonProperty("price_final_display")
    public String priceFinalDisplay;

    /**
     * priceWaive has no display string of its own.
     */
    @JsonProperty("price_waive")
    public float priceWaive;

    @JsonProperty("price_chargeable")
    public float priceChargeable;

    @JsonProperty("price_chargeable_display")
    public String priceChargeableDisplay;

    @JsonProperty("price_payout_display")
    public String pricePayoutDisplay;

    /**
     * Despite its name, this field holds the display text from price_priviro_fee_display, not a
     * number; transactionFee and customerCashbackFee below are display strings in the same way.
     */
    @JsonProperty("price_priviro_fee_display")
    public String priviroFee;

    @JsonProperty("price_transaction_fee_display")
    public String transactionFee;

    @JsonProperty("price_customer_cashback_fee_display")
    public String customerCashbackFee;

    /**
     * Read from service_original_price_display.
     */
    @JsonProperty("service_original_price_display")
    public String originalPriceDisplay;

    @JsonProperty("artist_discount")
    public float artistDiscount;

    @JsonProperty("artist_discount_display")
    public String artistDiscountDisplay;

    @JsonProperty("deal_subtotal_display")
    public String dealSubtotalDisplay;

    @JsonProperty("deal_total_display")
    public String dealTotalDisplay;

    //Priviro data
    public Date created_at_parsed;
    /**
     * Unannotated, so Jackson binds each of these only from a key that equals the field name
     * exactly; no code in this class sets them.
     */
    public int cancellationPolicy;

    public String addressDisplay;
    public String floor;
    public String unit;

    public String credit_card_issuer;
    public String credit_card_no;
    public String credit_card_status;

    /**
     * An int, while the neighbouring amounts are floats.
     */
    public int payment_amount;
    public float new_customer_fee;
    public String new_customer_fee_display;
    public float transaction_fee;
    public String transaction_fee_display;
    public float payout_total;
    public String payout_total_display;
    public float payout_complete;
    public String payout_complete_display;
    public float payout_outstanding;
    public String payout_outstanding_display;
    public String payout_id;
    public Date payoutAtDate;

    public String guest_id;
    public String guest_firstName;
    public String guest_name;
    public String guest_userImg;
    public String guest_mobile_no;
    public String guest_email;

    public String professional_name;
    public String professional_username;
    public String professional_brandname;
    public String professional_mobile_no;
    public String professional_email;
    public String professional_userImg;

    /**
     * A plain list of Photo, separate from the photos wrapper read from JSON.
     */
    public ArrayList<Photo> photosPhotos;

    public boolean hasCustomerReview;
    public String customerReviewImage;
    /**
     * A float, while the aspect scores below are ints.
     */
    public float customerReviewOverall;
    public int customerReviewAccuracy;
    public int customerReviewCommunication;
    public int customerReviewSkill;
    public int customerReviewValue;
    public int customerReviewAttitude;
    public int customerReviewCleanliness;
    public int customerReviewEnvironment;
    public String customerReviewMessage;

    public boolean hasProfessionalReview;
    public boolean professionalReviewPunctual;
    public boolean professionalReviewFriendly;
    public boolean professionalReviewTips;
    public boolean professionalReviewBlock;
    public String professionalReviewMessage;

    // A checked-out booking asks for a review until the customer's review is published
    public boolean shouldNeedReview() {
        // For example, action 1 with publishedReviewIds ["r1"] gives false, action 1 with [] gives
        // true, and action 2 gives false whatever the list holds.
        return action == 1 && (publishedReviewIds == null || publishedReviewIds.isEmpty());
    }
}
