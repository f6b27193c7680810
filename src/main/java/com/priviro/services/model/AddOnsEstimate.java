/*
 * Holds a price estimate for add-ons as read from JSON. It carries the items listed under "slugs",
 * the credits applied, the amount to charge, and a display string for each amount. Each item
 * implements Parcelable so it can be put in a Bundle or Intent. The Parcel constructor reads the
 * fields in exactly the order that writeToParcel writes them.
 */
package com.priviro.services.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class AddOnsEstimate {

    @JsonProperty("slugs")
    public List<AddOnsSlugs> addOnsSlugsList;

    @JsonProperty("credits_to_use")
    public double creditsToUse;

    @JsonProperty("credits_to_use_display")
    public String creditsToUseDisplay;

    @JsonProperty("price_to_charge")
    public double priceCharge;

    @JsonProperty("price_to_charge_display")
    public String priceChargeDisplay;

    @JsonProperty("total_price_display")
    public String totalPriceDisplay;

    public static class AddOnsSlugs implements Parcelable {

        @JsonProperty("title")
        public String title;

        @JsonProperty("duration_display")
        public String durationDisplay;

        @JsonProperty("price_to_charge")
        public double priceCharge;

        @JsonProperty("price_to_charge_display")
        public String priceChargeDisplay;

        public String planName;
        public double creditsToUse;
        public String creditsToUseDisplay;
        public String subtotal;
        public String creditsRefund;

        // Row type set by the app; not the server's string "type" of an estimate item
        @JsonIgnore
        public int type;

        /**
         * No-argument constructor, which Jackson needs in order to create items before filling
         * their fields.
         */
        public AddOnsSlugs() {

        }

        /**
         * Must read the same fields, with the same types and in the same order, as writeToParcel.
         * A field added to one method and not the other, or added at a different position, makes
         * every later value come from the wrong bytes.
         */
        protected AddOnsSlugs(Parcel in) {
            title = in.readString();
            durationDisplay = in.readString();
            priceCharge = in.readDouble();
            priceChargeDisplay = in.readString();
            planName = in.readString();
            creditsToUse = in.readDouble();
            creditsToUseDisplay = in.readString();
            subtotal = in.readString();
            creditsRefund = in.readString();
            type = in.readInt();
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(durationDisplay);
            dest.writeDouble(priceCharge);
            dest.writeString(priceChargeDisplay);
            dest.writeString(planName);
            dest.writeDouble(creditsToUse);
            dest.writeString(creditsToUseDisplay);
            dest.writeString(subtotal);
            dest.writeString(creditsRefund);
            // type is parceled even though JSON ignores it, so the row type set by the app
            // survives a trip through a Parcel.
            dest.writeInt(type);
        }

        /**
         * Parcelable needs this to rebuild items, and arrays of them, from a Parcel.
         */
        public static final Creator<AddOnsSlugs> CREATOR = new Creator<AddOnsSlugs>() {
            @Override
            public AddOnsSlugs createFromParcel(Parcel in) {
                return new AddOnsSlugs(in);
            }

            @Override
            public AddOnsSlugs[] newArray(int size) {
                return new AddOnsSlugs[size];
            }
        };
    }
}
