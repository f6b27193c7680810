/*
 * Price breakdown that Jackson reads from JSON and that Android passes between components as a
 * Parcelable. Amounts are boxed Doubles, so a missing value stays null rather than becoming 0, and
 * most of them have a matching display string. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them, and CREATOR links the two for the platform.
 */
package com.priviro.services.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PriceCalculation implements Parcelable{

    @JsonProperty("user_credits_display")
    public String userCreditsDisplay;
    @JsonProperty("user_credits")
    public Double userCredits;

    @JsonProperty("final_price_display")
    public String finalPriceDisplay;
    @JsonProperty("final_price")
    public Double finalPrice;

    @JsonProperty("link_point_credit_usable_display")
    public String linkPointCreditUsableDisplay;
    @JsonProperty("link_point_credit_usable")
    public Double linkPointCreditUsable;

    @JsonProperty("link_point_balance_total")
    public Double linkPointBalanceTotal;

    @JsonProperty("link_point_usable")
    public Double linkPointUsable;

    @JsonProperty("price_before_coupon")
    public Double priceBeforeCoupon;

    @JsonProperty("price_after_coupon")
    public Double priceAfterCoupon;

    public PriceCalculation() {
    }

    /**
     * A Parcel is read by position, not by name, so this order must match writeToParcel line for
     * line; reading in any other order would give each later field the value written for a
     * different one.
     */
    public PriceCalculation(Parcel in) {
        // readValue restores a null that writeValue wrote, so an absent amount is still null after
        // the round trip.
        userCredits = (Double) in.readValue(Double.class.getClassLoader());
        userCreditsDisplay = in.readString();
        finalPrice = (Double) in.readValue(Double.class.getClassLoader());
        finalPriceDisplay = in.readString();
        linkPointBalanceTotal = (Double) in.readValue(Double.class.getClassLoader());
        linkPointCreditUsable = (Double) in.readValue(Double.class.getClassLoader());
        linkPointCreditUsableDisplay = in.readString();
        linkPointUsable = (Double) in.readValue(Double.class.getClassLoader());
        priceBeforeCoupon = (Double) in.readValue(Double.class.getClassLoader());
        priceAfterCoupon = (Double) in.readValue(Double.class.getClassLoader());
    }

    /**
     * Parcelable needs this static CREATOR: the platform calls createFromParcel to rebuild one
     * object and newArray to allocate arrays of them.
     */
    public static final Creator<PriceCalculation> CREATOR = new Creator<PriceCalculation>() {
        @Override
        public PriceCalculation createFromParcel(Parcel in) {
            return new PriceCalculation(in);
        }

        @Override
        public PriceCalculation[] newArray(int size) {
            return new PriceCalculation[size];
        }
    };

    @Override
    public int describeContents() {
        // A value of 0 declares that the parcel holds no file descriptors or other special
        // contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(userCredits);
        dest.writeString(userCreditsDisplay);
        dest.writeValue(finalPrice);
        dest.writeString(finalPriceDisplay);
        dest.writeValue(linkPointBalanceTotal);
        dest.writeValue(linkPointCreditUsable);
        dest.writeString(linkPointCreditUsableDisplay);
        dest.writeValue(linkPointUsable);
        dest.writeValue(priceBeforeCoupon);
        dest.writeValue(priceAfterCoupon);
    }

    @Override
    public String toString() {
        // Every value, numbers included, is wrapped in single quotes, and a null amount prints as
        // 'null'.
        return "PriceCalculation{" +
                "userCredits='" + userCredits + '\'' +
                ", userCreditsDisplay='" + userCreditsDisplay + '\'' +
                ", finalPrice='" + finalPrice + '\'' +
                ", finalPriceDisplay='" + finalPriceDisplay + '\'' +
                ", linkPointBalanceTotal='" + linkPointBalanceTotal + '\'' +
                ", linkPointCreditUsable='" + linkPointCreditUsable + '\'' +
                ", linkPointCreditUsableDisplay='" + linkPointCreditUsableDisplay + '\'' +
                ", linkPointUsable='" + linkPointUsable + '\'' +
                ", priceBeforeCoupon='" + priceBeforeCoupon + '\'' +
                ", priceAfterCoupon='" + priceAfterCoupon + '\'' +
                '}';
    }
}
