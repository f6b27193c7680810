/*
 * Holds one service provider's profile, read from JSON by Jackson through the @JsonProperty keys
 * and passed between Android components as a Parcelable. The Parcel constructor reads values in
 * the same order that writeToParcel writes them, so the two lists must stay in step. The inherited
 * id, userImg and lastName travel at the end of that sequence. Nested objects, lists other than
 * the two string lists, and several JSON-only fields are not written to the parcel. A copy rebuilt
 * from a parcel has them as null, zero or false. Three helpers build display text from a
 * Professional passed in as an argument, not from this instance.
 */
package com.priviro.services.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.priviro.services.R;
import com.priviro.services.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends User. The fields id, userImg and lastName are used here but not declared here, so they
 * come from User. This class sets and parcels them along with its own fields.
 */
public class Professional extends User implements Parcelable {
    @JsonProperty("brand_name")
    public String brandname;
    @JsonProperty("profile_url")
    private  String profile_url;
    @JsonProperty("share_url")
    private String shareUrl;
    @JsonProperty("username")
    public String username;
    @JsonProperty("user_id")
    public String accountId;
    public String country;
    @JsonProperty("first_name")
    public String firstName;
    @JsonProperty("description")
    public String desc;
    @JsonProperty("service_rules")
    public String serviceRules;
    @JsonProperty("lead_time_cancellation")
    public int leadTimeCancellationPolicy;
    /**
     * Like faqs, education and accolades below, it has no annotation and binds under its field
     * name. It is parcelled as a plain int.
     */
    public int policy;
    public String faqs;
    @JsonProperty("work_experience")
    public String workExperience;
    public String education;
    public String accolades;
    private String testimonial;
    private int district;
    public String neighbourhood;
    @JsonProperty("currency_code")
    public String currencyCode;
    @JsonProperty("currency_symbol")
    public String currencySymbol ;
    @JsonProperty("phone_no")
    public String mobileNo;
    /**
     * Holds the value of the contact_no_hide key exactly as read, with no inversion. The name and
     * the key must be read together.
     */
    @JsonProperty("contact_no_hide")
    public boolean displayContact;
    /**
     * A String, not a boolean, bound from email_hide. The same applies to hasWebsite from
     * website_hide. Both are parcelled with writeString, so null survives the round trip.
     */
    @JsonProperty("email_hide")
    public String hasEmail;
    public String website;
    @JsonProperty("website_hide")
    public String hasWebsite;
    public String facebook;
    public String instagram;
    public String twitter;
    @JsonProperty("service_location")
    public boolean serviceLocation;
    @JsonProperty("service_location_hide")
    public boolean maskAddress;
    @JsonProperty("housecall")
    public boolean houseCall;
    /**
     * The numeric surcharge. The matching _display field holds the text form sent alongside it,
     * and neither is derived from the other here.
     */
    @JsonProperty("housecall_charges")
    public double housecall_surcharge;
    @JsonProperty("housecall_charges_display")
    public String housecall_surcharge_display;
    @JsonProperty("menus_display")
    private String menusDisplay;
    @JsonProperty("bank_account_holder_name")
    private String bankAccountHolderName;
    @JsonProperty("bank_identifier")
    private String bankIdentifier;
    @JsonProperty("bank_code")
    private String bankCode;
    @JsonProperty("bank_branch_code")
    private String bankBranchCode;
    @JsonProperty("bank_account_no")
    private String bankAccountNo;
    @JsonProperty("is_followed")
    private boolean isFollowed;
    /**
     * The only long field. The Parcel constructor reads it with readLong at the same position
     * where writeToParcel calls writeLong.
     */
    @JsonProperty("bookmark_id")
    private long bookmarkId;
    @JsonProperty("id_no")
    public String nric;
    /**
     * Each payout, fee, commission, revenue and GMV figure comes as a double plus a separate
     * server-formatted _display String. Both are parcelled next to each other in declaration
     * order.
     */
    @JsonProperty("payout_outstanding")
    public double payoutOutstanding;
    @JsonProperty("payout_outstanding_display")
    public String payoutOutstandingDisplay;

    @JsonProperty("payout_total")
    public double payoutTotal;
    @JsonProperty("payout_total_display")
    public String payoutTotalDisplay;
    @JsonProperty("payout_complete")
    public double payoutComplete;
    @JsonProperty("payout_complete_display")
    public String payoutCompleteDisplay;
    @JsonProperty("new_customer_fee_count")
    public double newCustomerFeeCount;
    @JsonProperty("new_customer_fee_count_display")
    public String newCustomerFeeCountDisplay;
    @JsonProperty("transaction_fee_count")
    public double transactionFeeCount;
    @JsonProperty("transaction_fee_count_display")
    public String transactionFeeCountDisplay;
    @JsonProperty("commission_count")
    public double commissionCount;
    @JsonProperty("commission_count_display")
    public String commissionCountDisplay;
    @JsonProperty("revenue_count")
    public double revenueCount;
    @JsonProperty("revenue_count_display")
    public String revenueCountDisplay;
    @JsonProperty("booking_count")
    public int bookingCount;
    @JsonProperty("service_count")
    public int serviceCount;
    @JsonProperty("customer_count")
    public int customerCount;
    @JsonProperty("gmv_count")
    public double gmvCount;
    @JsonProperty("gmv_count_display")
    public String gmvCountDisplay;
    @JsonProperty("last_booking_stats")
    public String lastBookingStats;
    /**
     * The per-aspect rating averages and the overall average are parcelled as doubles. The overall
     * value is read from the JSON, not computed from the five aspects.
     */
    @JsonProperty("rating_communication_stats")
    public double ratingCommunicationStats;
    @JsonProperty("rating_attitude_stats")
    public double ratingAttitudeStats;
    @JsonProperty("rating_cleanliness_stats")
    public double ratingCleanlinessStats;
    @JsonProperty("rating_environment_stats")
    public double ratingEnvironmentStats;
    @JsonProperty("rating_service_stats")
    public double ratingServiceStats;
    @JsonProperty("review_count")
    public int reviewCount;
    @JsonProperty("rating_overall_stats")
    public double ratingOverallStats;
    @JsonProperty("service_preview_total_published_count")
    public int totalServices;
    @JsonProperty("vpay_qr_image")
    public String qrCode;
    /**
     * Has no JSON key. It is filled only through setCountryCountry or from a parcel, and read
     * through getCountryCountry.
     */
    private String countryCountry;

    public String title;
    public String shortDesc;
    public String countryCode;
    /**
     * Parcelled with writeStringList and createStringArrayList, so a null list comes back as null
     * rather than as an empty list.
     */
    private ArrayList<String> photoImages;

    public String baseAddress;
    public double baseLat;
    public double baseLng;
    public String enabled_at;
    @JsonProperty("published_at")
    public String published_at;
    @JsonProperty("is_registered")
    public boolean isRegistered;

    /**
     * This group of plain fields has no JSON key of its own. It is still parcelled, so values set
     * in code survive the trip between components.
     */
    public boolean isEmpty;
    public String distance;
    public String distance_unit;
    public String distance_display;
    public String location;
    public boolean isSearch;
    public boolean isTitle;
    @JsonProperty("location_type")
    public String locationType;
    /**
     * A String, not a boolean. getTopLabelText treats any non-null value, whatever its content, as
     * marking a top provider.
     */
    @JsonProperty("is_top_artist")
    public String isTopArtist;
    /**
     * Carried through the parcel as a string list, the same way as photoImages.
     */
    @JsonProperty("top_artist_category_ids")
    public ArrayList<String> topCategory;
    /**
     * publishedAtUtc, suspendedAt, the cashback percentages and countryObj below are bound from
     * JSON but not written to the parcel. A parcelled copy has them null or zero.
     */
    @JsonProperty("published_at_utc")
    public String publishedAtUtc;
    @JsonProperty("suspended_at")
    public String suspendedAt;
    @JsonProperty("priviro_award_2016")
    public boolean priviroAwardWinner;
    @JsonProperty("cashback_percentage_for_normal_booking")
    public int cashBackPercentageNormalBooking;
    @JsonProperty("cashback_percentage_for_deal_booking")
    public int cashBackPercentageOfferBooking;
    @JsonProperty("country_obj")
    public Country countryObj;
    /**
     * last_reviews, services, addressList, servicePreviewList, service_address_display and reviews
     * are not parcelled. Only the original JSON-built object carries them.
     */
    public ArrayList<Review> last_reviews;

    public ArrayList<Service> services;
    public boolean showMore;
    public String showMoreText;
    @JsonProperty("service_addresses")
    public List<Address> addressList;
    @JsonProperty("service_preview")
    public List<Service> servicePreviewList;
    public Address service_address_display;

    public ArrayList<Review> reviews;
    /**
     * Excluded from JSON binding and not parcelled, so it exists only on the instance where code
     * sets it.
     */
    @JsonIgnore
    public DiscoveryItem currentCategory;

    /**
     * photos, account, currency, timezone and professions are private and not parcelled. They are
     * reachable only through their getters on the JSON-built instance.
     */
    @JsonProperty("photos")
    private List<Photo> photos;
    @JsonProperty("user")
    private Account account;
    private Currency currency;
    private Timezone timezone;
    private List<Profession> professions;


    /**
     * Gives Jackson a no-argument constructor. Jackson can create the object with it and then fill
     * the annotated fields.
     */
    public Professional(){
        super();
    }


    /**
     * Reads every parcelled value in exactly the order writeToParcel wrote it. Adding, removing or
     * reordering one field on only one side shifts every later read onto the wrong value or type.
     * Any field that is not read keeps its Java default of null, 0 or false.
     */
    public Professional(Parcel in) {
        super();
        brandname = in.readString();
        profile_url = in.readString();
        shareUrl = in.readString();
        username = in.readString();
        accountId = in.readString();
        country = in.readString();
        firstName = in.readString();
        desc = in.readString();
        serviceRules = in.readString();
        leadTimeCancellationPolicy = in.readInt();
        policy = in.readInt();
        faqs = in.readString();
        workExperience = in.readString();
        education = in.readString();
        accolades = in.readString();
        testimonial = in.readString();
        district = in.readInt();
        neighbourhood = in.readString();
        currencyCode = in.readString();
        currencySymbol = in.readString();
        mobileNo = in.readString();
        // A boolean is restored from one byte: 1 was written for true and 0 for false, and any
        // nonzero byte counts as true.
        displayContact = in.readByte() != 0;
        hasEmail = in.readString();
        website = in.readString();
        hasWebsite = in.readString();
        facebook = in.readString();
        instagram = in.readString();
        twitter = in.readString();
        serviceLocation = in.readByte() != 0;
        maskAddress = in.readByte() != 0;
        houseCall = in.readByte() != 0;
        housecall_surcharge = in.readDouble();
        housecall_surcharge_display = in.readString();
        menusDisplay = in.readString();
        bankAccountHolderName = in.readString();
        bankIdentifier = in.readString();
        bankCode = in.readString();
        bankBranchCode = in.readString();
        bankAccountNo = in.readString();
        isFollowed = in.readByte() != 0;
        bookmarkId = in.readLong();
        nric = in.readString();
        payoutOutstanding = in.readDouble();
        payoutOutstandingDisplay = in.readString();
        payoutTotal = in.readDouble();
        payoutTotalDisplay = in.readString();
        payoutComplete = in.readDouble();
        payoutCompleteDisplay = in.readString();
        newCustomerFeeCount = in.readDouble();
        newCustomerFeeCountDisplay = in.readString();
        transactionFeeCount = in.readDouble();
        transactionFeeCountDisplay = in.readString();
        commissionCount = in.readDouble();
        commissionCountDisplay = in.readString();
        revenueCount = in.readDouble();
        revenueCountDisplay = in.readString();
        bookingCount = in.readInt();
        serviceCount = in.readInt();
        customerCount = in.readInt();
        gmvCount = in.readDouble();
        gmvCountDisplay = in.readString();
        lastBookingStats = in.readString();
        ratingCommunicationStats = in.readDouble();
        ratingAttitudeStats = in.readDouble();
        ratingCleanlinessStats = in.readDouble();
        ratingEnvironmentStats = in.readDouble();
        ratingServiceStats = in.readDouble();
        reviewCount = in.readInt();
        ratingOverallStats = in.readDouble();
        totalServices = in.readInt();
        qrCode = in.readString();
        countryCountry = in.readString();
        title = in.readString();
        shortDesc = in.readString();
        countryCode = in.readString();
        // Rebuilds the list that writeStringList wrote, as a new ArrayList, or null if null was
        // written.
        photoImages = in.createStringArrayList();
        baseAddress = in.readString();
        baseLat = in.readDouble();
        baseLng = in.readDouble();
        enabled_at = in.readString();
        published_at = in.readString();
        isRegistered = in.readByte() != 0;
        isEmpty = in.readByte() != 0;
        distance = in.readString();
        distance_unit = in.readString();
        distance_display = in.readString();
        location = in.readString();
        isSearch = in.readByte() != 0;
        isTitle = in.readByte() != 0;
        locationType = in.readString();
        isTopArtist = in.readString();
        topCategory = in.createStringArrayList();
        priviroAwardWinner = in.readByte() != 0;
        // The three inherited User fields come last, matching the final three writes in
        // writeToParcel.
        id = in.readString();
        userImg = in.readString();
        lastName = in.readString();
    }

    /**
     * Sets the id field inherited from User. getId reads the same field back.
     */
    public void setId(String id) { this.id = id;}

    public String getId() {
        return this.id;
    }

    public String getProfile_url() {
        return profile_url;
    }

    /**
     * Android finds this field by the name CREATOR to rebuild instances. It hands the parcel
     * straight to the Parcel constructor.
     */
    public static final Parcelable.Creator<Professional> CREATOR = new Parcelable.Creator<Professional>() {
        @Override
        public Professional createFromParcel(Parcel in) {
            return new Professional(in);
        }

        @Override
        public Professional[] newArray(int size) {
            return new Professional[size];
        }
    };
    /**
     * Writes the inherited userImg, which is the first image source that getImageUrl checks.
     */
    public void setUserImg(String userImg){this.userImg = userImg;}
    public String getUserImg(){return this.userImg;}

    public String getBrandname() {
        return brandname;
    }

    public void setBrandname(String brandname) {
        this.brandname = brandname;
    }

    public void setProfile_url(String profile_url) {
        this.profile_url = profile_url;
    }

    public void setCountryCountry(String countryCountry) {
        this.countryCountry = countryCountry;
    }

    public void setMenusDisplay(String menusDisplay) {
        this.menusDisplay = menusDisplay;
    }

    public String getCountryCountry() {
        return this.countryCountry;
    }

    public void setPhotoImages(ArrayList<String> photoImages) {
        this.photoImages = photoImages;
    }

    public ArrayList<String> getPhotoImages() {
        return this.photoImages;
    }

    public String getMenusDisplay() {
        return this.menusDisplay;
    }

    public String getFirstName() {
        return this.firstName;
    }

    /**
     * Returns the lastName inherited from User. Unlike firstName, that field is not declared in
     * this class.
     */
    public String getLastName() {
        return this.lastName;
    }

    public String getBankAccountNo() {
        return this.bankAccountNo;
    }

    public String getBankBranchCode() {
        return this.bankBranchCode;
    }

    public String getBankCode() {
        return this.bankCode;
    }
    /**
     * Returns the JSON-bound list as is. It is null on an instance rebuilt from a parcel.
     */
    public List<Photo> getPhotos() {
        return photos;
    }

    public String getBankIdentifier() {
        return this.bankIdentifier;
    }

    public String getBankAccountHolderName() {
        return this.bankAccountHolderName;
    }

    public Currency getCurrency() {
        return this.currency;
    }

    public Timezone getTimezone() {
        return timezone;
    }
    public String getTestimonial() {
        return testimonial;
    }

    /**
     * Returns the nested object bound from the "user" key. It is null after a parcel round trip
     * because writeToParcel does not write it.
     */
    public Account getAccount() {
        return this.account;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getDistrict() {
        return district;
    }

    public List<Profession> getProfessions() {
        return professions;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setIsFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    public long getBookmarkId() {
        return bookmarkId;
    }

    public void setBookmarkId(long bookmarkId) {
        this.bookmarkId = bookmarkId;
    }

    /**
     * Joins most fields into one debug string, with nested objects and lists printed through their
     * own toString. A null field prints as the text "null". Several fields, such as username,
     * firstName, qrCode and the cashback values, are left out.
     */
    @Override
    public String toString() {
        return "Professional{" +
                "brandname='" + brandname + '\'' +
                ", profile_url='" + profile_url + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", account=" + account +
                ", accountId='" + accountId + '\'' +
                ", country='" + country + '\'' +
                ", currency=" + currency +
                ", timezone=" + timezone +
                ", desc='" + desc + '\'' +
                ", serviceRules='" + serviceRules + '\'' +
                ", leadTimeCancellationPolicy=" + leadTimeCancellationPolicy +
                ", policy=" + policy +
                ", faqs='" + faqs + '\'' +
                ", workExperience='" + workExperience + '\'' +
                ", education='" + education + '\'' +
                ", accolades='" + accolades + '\'' +
                ", testimonial='" + testimonial + '\'' +
                ", district=" + district +
                ", neighbourhood='" + neighbourhood + '\'' +
                ", mobileNo='" + mobileNo + '\'' +
                ", displayContact=" + displayContact +
                ", hasEmail='" + hasEmail + '\'' +
                ", website='" + website + '\'' +
                ", hasWebsite='" + hasWebsite + '\'' +
                ", facebook='" + facebook + '\'' +
                ", instagram='" + instagram + '\'' +
                ", twitter='" + twitter + '\'' +
                ", serviceLocation=" + serviceLocation +
                ", maskAddress=" + maskAddress +
                ", service_addresses=" + addressList +
                ", service_address_display=" + service_address_display +
                ", houseCall=" + houseCall +
                ", housecall_surcharge=" + housecall_surcharge +
                ", housecall_surcharge_display='" + housecall_surcharge_display + '\'' +
                ", reviews=" + reviews +
                ", professions=" + professions +
                ", menusDisplay='" + menusDisplay + '\'' +
                ", bankAccountHolderName='" + bankAccountHolderName + '\'' +
                ", bankIdentifier='" + bankIdentifier + '\'' +
                ", bankCode='" + bankCode + '\'' +
                ", bankBranchCode='" + bankBranchCode + '\'' +
                ", bankAccountNo='" + bankAccountNo + '\'' +
                ", photos=" + photos +
                ", isFollowed=" + isFollowed +
                ", bookmarkId=" + bookmarkId +
                ", nric='" + nric + '\'' +
                ", payoutOutstanding=" + payoutOutstanding +
                ", payoutOutstandingDisplay='" + payoutOutstandingDisplay + '\'' +
                ", payoutTotal=" + payoutTotal +
                ", payoutTotalDisplay='" + payoutTotalDisplay + '\'' +
                ", payoutComplete=" + payoutComplete +
                ", payoutCompleteDisplay='" + payoutCompleteDisplay + '\'' +
                ", newCustomerFeeCount=" + newCustomerFeeCount +
                ", newCustomerFeeCountDisplay='" + newCustomerFeeCountDisplay + '\'' +
                ", transactionFeeCount=" + transactionFeeCount +
                ", transactionFeeCountDisplay='" + transactionFeeCountDisplay + '\'' +
                ", commissionCount=" + commissionCount +
                ", commissionCountDisplay='" + commissionCountDisplay + '\'' +
                ", revenueCount=" + revenueCount +
                ", revenueCountDisplay='" + revenueCountDisplay + '\'' +
                ", bookingCount=" + bookingCount +
                ", serviceCount=" + serviceCount +
                ", customerCount=" + customerCount +
                ", gmvCount=" + gmvCount +
                ", gmvCountDisplay='" + gmvCountDisplay + '\'' +
                ", lastBookingStats='" + lastBookingStats + '\'' +
                ", ratingCommunicationStats=" + ratingCommunicationStats +
                ", ratingAttitudeStats=" + ratingAttitudeStats +
                ", ratingCleanlinessStats=" + ratingCleanlinessStats +
                ", ratingEnvironmentStats=" + ratingEnvironmentStats +
                ", ratingServiceStats=" + ratingServiceStats +
                ", reviewCount=" + reviewCount +
                ", ratingOverallStats=" + ratingOverallStats +
                ", countryCountry='" + countryCountry + '\'' +
                ", title='" + title + '\'' +
                ", shortDesc='" + shortDesc + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", photoImages=" + photoImages +
                ", services=" + services +
                ", baseAddress='" + baseAddress + '\'' +
                ", baseLat=" + baseLat +
                ", baseLng=" + baseLng +
                ", enabled_at='" + enabled_at + '\'' +
                ", published_at='" + published_at + '\'' +
                ", isRegistered=" + isRegistered +
                ", isEmpty=" + isEmpty +
                ", distance='" + distance + '\'' +
                ", distance_unit='" + distance_unit + '\'' +
                ", distance_display='" + distance_display + '\'' +
                ", location='" + location + '\'' +
                ", isSearch=" + isSearch +
                ", isTitle=" + isTitle +
                '}';
    }

    /**
     * Returns 0 because nothing written by writeToParcel is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(brandname);
        dest.writeString(profile_url);
        dest.writeString(shareUrl);
        dest.writeString(username);
        dest.writeString(accountId);
        dest.writeString(country);
        dest.writeString(firstName);
        dest.writeString(desc);
        dest.writeString(serviceRules);
        dest.writeInt(leadTimeCancellationPolicy);
        dest.writeInt(policy);
        dest.writeString(faqs);
        dest.writeString(workExperience);
        dest.writeString(education);
        dest.writeString(accolades);
        dest.writeString(testimonial);
        dest.writeInt(district);
        dest.writeString(neighbourhood);
        dest.writeString(currencyCode);
        dest.writeString(currencySymbol);
        dest.writeString(mobileNo);
        // Each boolean is written as one byte, 1 or 0, and the constructor reads it back with
        // readByte() != 0.
        dest.writeByte((byte) (displayContact ? 1 : 0));
        dest.writeString(hasEmail);
        dest.writeString(website);
        dest.writeString(hasWebsite);
        dest.writeString(facebook);
        dest.writeString(instagram);
        dest.writeString(twitter);
        dest.writeByte((byte) (serviceLocation ? 1 : 0));
        dest.writeByte((byte) (maskAddress ? 1 : 0));
        dest.writeByte((byte) (houseCall ? 1 : 0));
        dest.writeDouble(housecall_surcharge);
        dest.writeString(housecall_surcharge_display);
        dest.writeString(menusDisplay);
        dest.writeString(bankAccountHolderName);
        dest.writeString(bankIdentifier);
        dest.writeString(bankCode);
        dest.writeString(bankBranchCode);
        dest.writeString(bankAccountNo);
        dest.writeByte((byte) (isFollowed ? 1 : 0));
        dest.writeLong(bookmarkId);
        dest.writeString(nric);
        dest.writeDouble(payoutOutstanding);
        dest.writeString(payoutOutstandingDisplay);
        dest.writeDouble(payoutTotal);
        dest.writeString(payoutTotalDisplay);
        dest.writeDouble(payoutComplete);
        dest.writeString(payoutCompleteDisplay);
        dest.writeDouble(newCustomerFeeCount);
        dest.writeString(newCustomerFeeCountDisplay);
        dest.writeDouble(transactionFeeCount);
        dest.writeString(transactionFeeCountDisplay);
        dest.writeDouble(commissionCount);
        dest.writeString(commissionCountDisplay);
        dest.writeDouble(revenueCount);
        dest.writeString(revenueCountDisplay);
        dest.writeInt(bookingCount);
        dest.writeInt(serviceCount);
        dest.writeInt(customerCount);
        dest.writeDouble(gmvCount);
        dest.writeString(gmvCountDisplay);
        dest.writeString(lastBookingStats);
        dest.writeDouble(ratingCommunicationStats);
        dest.writeDouble(ratingAttitudeStats);
        dest.writeDouble(ratingCleanlinessStats);
        dest.writeDouble(ratingEnvironmentStats);
        dest.writeDouble(ratingServiceStats);
        dest.writeInt(reviewCount);
        dest.writeDouble(ratingOverallStats);
        dest.writeInt(totalServices);
        dest.writeString(qrCode);
        dest.writeString(countryCountry);
        dest.writeString(title);
        dest.writeString(shortDesc);
        dest.writeString(countryCode);
        // writeStringList accepts a null list, which the constructor restores as null.
        dest.writeStringList(photoImages);
        dest.writeString(baseAddress);
        dest.writeDouble(baseLat);
        dest.writeDouble(baseLng);
        dest.writeString(enabled_at);
        dest.writeString(published_at);
        dest.writeByte((byte) (isRegistered ? 1 : 0));
        dest.writeByte((byte) (isEmpty ? 1 : 0));
        dest.writeString(distance);
        dest.writeString(distance_unit);
        dest.writeString(distance_display);
        dest.writeString(location);
        dest.writeByte((byte) (isSearch ? 1 : 0));
        dest.writeByte((byte) (isTitle ? 1 : 0));
        dest.writeString(locationType);
        dest.writeString(isTopArtist);
        dest.writeStringList(topCategory);
        dest.writeByte((byte) (priviroAwardWinner ? 1 : 0));
        // The inherited User fields are written last. Keep them matched with the last three reads
        // in the constructor.
        dest.writeString(id);
        dest.writeString(userImg);
        dest.writeString(lastName);
    }

    /**
     * Builds a short location line for getPro and ignores this instance's own fields. It starts
     * from an empty string and returns "" when Utility.isEmpty reports getPro empty. It adds the
     * first part of the neighbourhood text, then the house-call label if houseCall is set. For
     * example, neighbourhood "North, East" with houseCall true gives "North", a spaced dot string,
     * and then the house-call text.
     */
    public String getLocation(Professional getPro, Context context) {
        String locationText = "";
        if(!Utility.isEmpty(getPro)) {
            if (!Utility.isEmpty(getPro.neighbourhood)) {
                // Keeps only the text before the first comma, trimmed, so "Bay Area, Zone 2"
                // contributes "Bay Area".
                String[] getN = getPro.neighbourhood.split(",");
                locationText += getN[0].trim();
            }
            if (getPro.houseCall) {
                // The dot separator is added only when a neighbourhood part is already present. A
                // house-call-only provider therefore gets the label alone, without a leading dot.
                if (!Utility.isEmpty(locationText))
                    locationText += " " + context.getString(R.string.dot) + " ";

                // getText returns a CharSequence. Appending it to a String keeps only its plain
                // text, so any styling in the resource is dropped.
                locationText += context.getText(R.string.address_housecall);
            }
        }
        return locationText;
    }

    /**
     * Returns "" when getPro.isTopArtist is null. Any other value, including "0", selects a label.
     * A locationType of "1" picks the shop label, and every other value, including null, picks the
     * artist label. Comparing against "1" first keeps a null locationType from being dereferenced.
     */
    public String getTopLabelText(Professional getPro, Context context) {
        String labelText = "";
        if(getPro.isTopArtist != null){
            if("1".equals(getPro.locationType))
                labelText = context.getString(R.string.top_shop);
            else
                labelText = context.getString(R.string.top_artist);
        }
        return labelText;
    }

    /**
     * Picks the first image source that Utility.isEmpty does not report empty: getPro.userImg,
     * then the image of getPro's account, and otherwise "". Because account is not parcelled, a
     * copy rebuilt from a parcel can supply a URL only through userImg.
     */
    public String getImageUrl(Professional getPro) {
        String imageUrl;
        if(!Utility.isEmpty(getPro.userImg))
            imageUrl = getPro.userImg;
        else if(!Utility.isEmpty(getPro.getAccount()))
            imageUrl =  getPro.getAccount().getImage();
        else
            imageUrl = "";
        return imageUrl;
    }
}
