/*
 * Describes a professional's subscription plan, read from JSON, with its fee rules and per-feature
 * permissions. It also adds two static helpers: one checks a named permission against a permission
 * list stored in user settings, and one formats a plan's start and end dates for display. The
 * permission types implement Parcelable so they can be passed between Android components.
 */
package com.priviro.services.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.Gson;
import com.priviro.services.AppSettings;
import com.priviro.services.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Extends AvailableProfessionalPlans, so any JSON fields mapped there are filled here as well.
 */
public class ProfessionalPlan extends AvailableProfessionalPlans {

    @JsonProperty("professional_id")
    public String professionalId;

    @JsonProperty("plan_id")
    public String planId;

    @JsonProperty("plan_slug")
    public String planSlug;

    @JsonProperty("plan_title")
    public String planTitle;

    @JsonProperty("display_image")
    public String image;

    @JsonProperty("upgradeable_to_slugs")
    public List<String> upgradableSlugs;

    @JsonProperty("downgradeable_slugs")
    public List<String> downgradableSlugs;

    @JsonProperty("start")
    public String start;

    @JsonProperty("end")
    public String end;

    @JsonProperty("upgradable_to")
    public String upgradeTo;

    @JsonProperty("rules")
    public PlanRules rules;

    @JsonProperty("permissions")
    public List<ProfessionalPermissions> professionalPermissionsList;

    /**
     * Holds the plan's fee percentages, stored as whole ints, next to their preformatted display
     * strings, plus the maximum number of attachments allowed on one offer.
     */
    public static class PlanRules {
        @JsonProperty("offers_priviro_fee_percentage")
        public int offerFee;

        @JsonProperty("offers_total_fee_percentage_display")
        public String offerFeeDisplay;

        @JsonProperty("offers_transaction_fee_percentage")
        public int offerTransactionFee;

        @JsonProperty("bookings_total_fee_percentage_display")
        public String bookingFeeDisplay;

        @JsonProperty("one_offer_max_collection_attachments")
        public int maxOfferAttachement;
    }

    /**
     * One feature permission: its slug, its monthly price and whether the plan enables it. Jackson
     * fills it from a plan's JSON; the Parcel constructor and writeToParcel copy it between
     * components.
     */
    public static class ProfessionalPermissions implements Parcelable {

        @JsonProperty("slug")
        public String permissionName;

        @JsonProperty("price_per_month")
        public int price;

        @JsonProperty("enabled")
        public boolean enabled;

        @JsonProperty("price_per_month_display")
        public String priceDisplay;

        public ProfessionalPermissions() {

        }

        /**
         * The read order must match writeToParcel exactly (name, price, enabled byte, display
         * price); a mismatch shifts every later field.
         */
        protected ProfessionalPermissions(Parcel in) {
            permissionName = in.readString();
            price = in.readInt();
            enabled = in.readByte() != 0;
            priceDisplay = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(permissionName);
            dest.writeInt(price);
            dest.writeByte((byte) (enabled ? 1 : 0));
            dest.writeString(priceDisplay);
        }

        public static final Creator<ProfessionalPermissions> CREATOR = new Creator<ProfessionalPermissions>() {
            @Override
            public ProfessionalPermissions createFromParcel(Parcel in) {
                return new ProfessionalPermissions(in);
            }

            @Override
            public ProfessionalPermissions[] newArray(int size) {
                return new ProfessionalPermissions[size];
            }
        };
    }

    /**
     * Result of isPermissionEnabled: the decision, plus the permission entry it was based on when
     * one matched.
     */
    public static class PermissionObject implements Parcelable {
        public boolean enabled;
        public ProfessionalPermissions permission;

        public PermissionObject() {

        }

        /**
         * Only the enabled flag travels through a Parcel, so `permission` is null on the receiving
         * side.
         */
        protected PermissionObject(Parcel in) {
            enabled = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (enabled ? 1 : 0));
        }

        public static final Creator<PermissionObject> CREATOR = new Creator<PermissionObject>() {
            @Override
            public PermissionObject createFromParcel(Parcel in) {
                return new PermissionObject(in);
            }

            @Override
            public PermissionObject[] newArray(int size) {
                return new PermissionObject[size];
            }
        };
    }

    public static PermissionObject isPermissionEnabled(String permissionName) {

        PermissionObject permissionObject = new PermissionObject();

        String professionalPlansString = AppSettings.SPFUser.getList("professional_plans_list", null);

        if (!Utility.isEmpty(professionalPlansString)) {
            Gson gson = new Gson();
            ProfessionalPermissions[] plansArray = gson.fromJson(professionalPlansString, ProfessionalPermissions[].class);

            List<ProfessionalPermissions> plansList = Arrays.asList(plansArray);
            List<ProfessionalPermissions> arraylist = new ArrayList<>(plansList);

            ProfessionalPermissions professionalPermission = null;

            for (ProfessionalPermissions professionalPermissions : arraylist) {
                if (permissionName.equals(professionalPermissions.permissionName)) {
                    professionalPermission = professionalPermissions;

                    // This returns early, so a disabled entry wins even if another entry with the
                    // same slug is enabled.
                    if (!professionalPermissions.enabled) {
                        permissionObject.enabled = false;
                        permissionObject.permission = professionalPermissions;
                        return permissionObject;
                    }
                }
            }

            // Reached when no matching entry was disabled, including when nothing matched at all.
            permissionObject.enabled = true;
            permissionObject.permission = professionalPermission;

            return permissionObject;
        }

        // No stored permissions: everything is allowed
        permissionObject.enabled = true;

        return permissionObject;
    }

    /**
     * Both arguments are date-only strings. Each gets " 00:00:00" appended before
     * AppSettings.parseDate, then is formatted as "dd MMM yyyy" in the device locale, and the two
     * are joined with " - ".
     */
    public static String getFormattedDate(String startDate, String endDate) {
        SimpleDateFormat originalFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        return originalFormat.format(AppSettings.parseDate(startDate + " 00:00:00")) + " - " + originalFormat.format(AppSettings.parseDate(endDate + " 00:00:00"));
    }
}
