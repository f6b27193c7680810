/*
 * Holds one deal, filled from JSON through the Jackson annotations that map API keys onto public
 * fields, and passed between Android components as a Parcelable. The Parcel constructor rebuilds a
 * Deal by reading values in exactly the order writeToParcel writes them. photoList, services,
 * priceBreakdown and showMore are not written, so after a parcel round trip they keep their
 * defaults (null or false). A static helper turns a start and end date in dd/MM/yyyy form into a
 * short display range.
 */
package com.priviro.services.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Deal implements Parcelable {

    /**
     * Values for the type field; a Deal created by either constructor path starts as
     * TYPE_NORMAL_DEAL unless the parcel carries another value.
     */
    public static final int TYPE_EMPTY_DEAL = 2;
    public static int TYPE_PREMIUM_DEAL = 0;
    public static int TYPE_NORMAL_DEAL = 1;
    /**
     * Parcelable requires this static CREATOR; createFromParcel delegates to the Parcel
     * constructor, so both must stay in step with writeToParcel.
     */
    public static final Creator<Deal> CREATOR = new Creator<Deal>() {
        @Override
        public Deal createFromParcel(Parcel in) {
            return new Deal(in);
        }

        @Override
        public Deal[] newArray(int size) {
            return new Deal[size];
        }
    };
    /**
     * Has no JSON key and is not parcelled, so an unparcelled Deal always has it false.
     */
    public boolean showMore;
    public int type = TYPE_NORMAL_DEAL;

    /**
     * Has no JSON annotation but is parcelled, second after type.
     */
    public String image;
    @JsonProperty("photos")
    public List<Photo> photoList;

    @JsonProperty("_id")
    public String id;
    @JsonProperty("name")
    public String title;
    @JsonProperty("description")
    public String desc;
    @JsonProperty("start_at")
    public String startAt;
    @JsonProperty("end_at")
    public String endAt;
    @JsonProperty("service_service_ids")
    public List<String> serviceList;
    @JsonProperty("service_original_price_display")
    public String originalPriceDisplay;
    @JsonProperty("service_discounted_price_display")
    public String discountedPriceDisplay;
    @JsonProperty("service_discounted_price")
    public double discountedPrice;
    @JsonProperty("service_original_price")
    public double originalPrice;
    @JsonProperty("service_savings_display")
    public String savePrice;
    @JsonProperty("professional")
    public Professional professional;
    /**
     * These API flags arrive as ints and are parcelled as ints, unlike isSlotsAvailable, which is
     * a boolean sent as one byte.
     */
    @JsonProperty("is_buyable")
    public int isBuyable;
    @JsonProperty("is_bookable")
    public int isBookable;
    @JsonProperty("is_refundable")
    public int isRefundable;
    @JsonProperty("redeem_count")
    public int redeemCount;
    @JsonProperty("refundable_coupon_id")
    public String refundableCouponId;
    @JsonProperty("is_unpublishable")
    public int isUnpublishable;
    @JsonProperty("is_slots_available")
    public boolean isSlotsAvailable;
    @JsonProperty("deactivated_at")
    public String deactivatedAt;
    @JsonProperty("published_at")
    public String publishedAt;
    @JsonProperty("booking_count")
    public int bookingCount;
    @JsonProperty("web_offer_url")
    public String offerUrl;
    @JsonProperty("accept_housecall")
    public int acceptHousecall;
    @JsonProperty("ending_soon")
    public int endingSoon;
    /**
     * Neither services nor priceBreakdown is written to the parcel, so both are null in a Deal
     * rebuilt by CREATOR.
     */
    @JsonProperty("service_services")
    public ArrayList<Service> services;
    @JsonProperty("offer_coupon_price_breakdown")
    public PriceBreakdown priceBreakdown;
    @JsonProperty("bookable_coupon_id")
    public String bookableCouponId;

    public Deal() {
    }

    /**
     * Reads must follow writeToParcel field for field; inserting a field in one method but not at
     * the same position in the other shifts every later read onto the wrong bytes.
     */
    public Deal(Parcel in) {
        type = in.readInt();
        image = in.readString();
        id = in.readString();
        title = in.readString();
        desc = in.readString();
        startAt = in.readString();
        endAt = in.readString();
        // A list written as null by writeStringList comes back as null here, not as an empty list.
        serviceList = in.createStringArrayList();
        originalPriceDisplay = in.readString();
        discountedPriceDisplay = in.readString();
        discountedPrice = in.readDouble();
        originalPrice = in.readDouble();
        savePrice = in.readString();
        // Professional's class loader lets the parcel instantiate the nested object, which must
        // itself be Parcelable.
        professional = in.readParcelable(Professional.class.getClassLoader());
        isBuyable = in.readInt();
        isBookable = in.readInt();
        isRefundable = in.readInt();
        redeemCount = in.readInt();
        refundableCouponId = in.readString();
        isUnpublishable = in.readInt();
        // Any nonzero byte becomes true, matching the 1 or 0 written for this flag.
        isSlotsAvailable = in.readByte() != 0;
        deactivatedAt = in.readString();
        publishedAt = in.readString();
        bookingCount = in.readInt();
        offerUrl = in.readString();
        acceptHousecall = in.readInt();
        endingSoon = in.readInt();
        bookableCouponId = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(image);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(startAt);
        dest.writeString(endAt);
        dest.writeStringList(serviceList);
        dest.writeString(originalPriceDisplay);
        dest.writeString(discountedPriceDisplay);
        dest.writeDouble(discountedPrice);
        dest.writeDouble(originalPrice);
        dest.writeString(savePrice);
        dest.writeParcelable(professional, flags);
        dest.writeInt(isBuyable);
        dest.writeInt(isBookable);
        dest.writeInt(isRefundable);
        dest.writeInt(redeemCount);
        dest.writeString(refundableCouponId);
        dest.writeInt(isUnpublishable);
        dest.writeByte((byte) (isSlotsAvailable ? 1 : 0));
        dest.writeString(deactivatedAt);
        dest.writeString(publishedAt);
        dest.writeInt(bookingCount);
        dest.writeString(offerUrl);
        dest.writeInt(acceptHousecall);
        dest.writeInt(endingSoon);
        dest.writeString(bookableCouponId);
    }

    /**
     * Parses both arguments with a dd/MM/yyyy pattern in the default locale. With start 05/03 and
     * end 20/04 of year Y, the English result is "05 Mar - 20 Apr Y".
     */
    public static String offerDurationString(String startOfferDate, String endOfferDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Date startDate = null;
        Date endDate = null;
        try {
            startDate = dateFormat.parse(startOfferDate);
            endDate = dateFormat.parse(endOfferDate);
        } catch (ParseException e) {
            // Only ParseException is caught; on an unparsable date the caller gets an empty string
            // instead of an exception.
            e.printStackTrace();
            return "";
        }

        // Day and month come from each date, but the year comes only from endDate, so a range
        // spanning two years still shows the end year alone.
        String startDay = (String) DateFormat.format("dd", startDate);
        String startMonth = (String) DateFormat.format("MMM", startDate);
        String endDay = (String) DateFormat.format("dd", endDate);
        String endMonth = (String) DateFormat.format("MMM", endDate);
        String endYear = (String) DateFormat.format("yyyy", endDate);

        return startDay + " " + startMonth + " - " + endDay + " " + endMonth + " " + endYear;
    }

    /**
     * Display strings for the coupon price breakdown; this class is not Parcelable and Deal does
     * not parcel it.
     */
    public static class PriceBreakdown {

        @JsonProperty("credits_used_price_display")
        public String creditsUsedDisplay;
        @JsonProperty("payable_amount_price_display")
        public String payableAmountDisplay;
        @JsonProperty("promo_coupon_name_display")
        public String promoName;
        @JsonProperty("promo_discount_price_display")
        public String promoDiscountPriceDisplay;
        @JsonProperty("paid_on_date_display")
        public String dateDisplay;
        @JsonProperty("paid_card_info_display")
        public String cardInfoDisplay;
        @JsonProperty("credits_refund_display")
        public String creditsRefundDisplay;

    }
}
