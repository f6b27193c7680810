/*
 * Represents one review, read from JSON, with per-aspect ratings, texts, users, services and a
 * booking. Parts of it also travel between Android components as a Parcelable. Instance helpers
 * build display strings such as joined service titles, a price suffix, quoted review and reply
 * text, and a formatted publish date. `uiType` and the TYPE_ constants let one list draw header
 * rows, rows with a reply, rows without a reply, and empty rows.
 */
package com.priviro.services.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.priviro.services.AppSettings;
import com.priviro.services.util.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Review implements Parcelable {

    @JsonProperty("_id")
    public String id;

    public Professional professional;

    @JsonProperty("booking_id")
    public String bookingId;

    @JsonProperty("rating_punctual")
    public int punctual;

    @JsonProperty("rating_friendly")
    public int friendly;

    @JsonProperty("rating_tips")
    public int tips;

    @JsonProperty("rating_attitude")
    public int ratingAttitude;

    @JsonProperty("rating_cleanliness")
    public int ratingCleanliness;

    @JsonProperty("rating_environment")
    public int ratingEnvironment;

    @JsonProperty("rating_overall_stats")
    public float ratingOverall;

    @JsonProperty("image")
    public String reviewImage;

    public String message;

    @JsonProperty("customer_published_at")
    public String customerPublishedAt;

    @JsonProperty("published_at")
    public String publishedAt;

    /**
     * Has no JSON annotation and is not parceled, so it keeps whatever value client code assigns.
     */
    public Date publishedAtDate;

    @JsonProperty("professional_published_at")
    public String professionalPublishedAt;

    @JsonProperty("web_review_url")
    public String reviewUrl;

    @JsonProperty("customer_user")
    public User customerUser;

    @JsonProperty("loyalty_coupon")
    public Coupon coupon;

    @JsonProperty("photo_ids")
    public List<String> photoIds;

    @JsonProperty("photos")
    public List<Photo> photos;

    /**
     * These deprecated fields are still written to and read from the Parcel, so removing one means
     * changing both methods together.
     */
    @Deprecated
    public String userId;

    @Deprecated
    public String username;

    @Deprecated
    public String name;

    @Deprecated
    public String userImage;

    @Deprecated
    public int rating;

    public String text;

    @JsonProperty("review_count")
    public String reviewCount;

    @JsonProperty("rating_communication")
    public int ratingCommunication;

    public boolean isEmpty;

    @JsonProperty("services")
    public List<Service> serviceList;

    public Appointment booking;

    public String type;

    @JsonProperty("professional_user")
    public User professionalUser;

    @JsonProperty("professional_reply")
    public String professionalReply;

    public boolean showMore;

    /**
     * Set by the client, not from JSON, to pick one of the TYPE_ row layouts.
     */
    public int uiType;

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_WITH_REPLY = 1;
    public static final int TYPE_WITHOUT_REPLY = 2;
    public static int TYPE_EMPTY = 3;

    public String block;

    public Review() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Fields not listed here are lost
     * across a Parcel, including customerUser, professionalUser, coupon, photos, serviceList,
     * booking, professionalReply, text, showMore and publishedAtDate.
     */
    protected Review(Parcel in) {
        uiType = in.readInt();
        type = in.readString();
        // Needs Professional's class loader so the nested Parcelable can be rebuilt.
        professional = in.readParcelable(Professional.class.getClassLoader());
        id = in.readString();
        bookingId = in.readString();
        ratingCommunication = in.readInt();
        ratingAttitude = in.readInt();
        ratingCleanliness = in.readInt();
        ratingEnvironment = in.readInt();
        ratingOverall = in.readFloat();
        reviewImage = in.readString();
        message = in.readString();
        customerPublishedAt = in.readString();
        publishedAt = in.readString();
        // Pairs with writeStringList; a null list is written as null and read back as null.
        photoIds = in.createStringArrayList();
        reviewCount = in.readString();
        isEmpty = in.readByte() != 0;
        block = in.readString();
        punctual = in.readInt();
        friendly = in.readInt();
        tips = in.readInt();
        professionalPublishedAt = in.readString();
        reviewUrl = in.readString();
        userId = in.readString();
        username = in.readString();
        name = in.readString();
        userImage = in.readString();
        rating = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change in order or type here must be matched line for line in the Parcel
        // constructor.
        dest.writeInt(uiType);
        dest.writeString(type);
        dest.writeParcelable(professional, flags);
        dest.writeString(id);
        dest.writeString(bookingId);
        dest.writeInt(ratingCommunication);
        dest.writeInt(ratingAttitude);
        dest.writeInt(ratingCleanliness);
        dest.writeInt(ratingEnvironment);
        dest.writeFloat(ratingOverall);
        dest.writeString(reviewImage);
        dest.writeString(message);
        dest.writeString(customerPublishedAt);
        dest.writeString(publishedAt);
        dest.writeStringList(photoIds);
        dest.writeString(reviewCount);
        dest.writeByte((byte) (isEmpty ? 1 : 0));
        dest.writeString(block);
        dest.writeInt(punctual);
        dest.writeInt(friendly);
        dest.writeInt(tips);
        dest.writeString(professionalPublishedAt);
        dest.writeString(reviewUrl);
        dest.writeString(userId);
        dest.writeString(username);
        dest.writeString(name);
        dest.writeString(userImage);
        dest.writeInt(rating);
    }

    public static final Creator<Review> CREATOR = new Creator<Review>() {
        @Override
        public Review createFromParcel(Parcel in) {
            return new Review(in);
        }

        @Override
        public Review[] newArray(int size) {
            return new Review[size];
        }
    };

    /**
     * Works on the argument, not on `this`. It joins service titles with ", ", so services titled
     * A and B give "A, B". It returns "" when Utility.isEmpty reports the list empty.
     */
    public String getReviewTitle(Review reviewItem) {
        String serviceReviewed= "";
        if (!Utility.isEmpty(reviewItem.serviceList)) {
            for (Service service : reviewItem.serviceList) {
                if (serviceReviewed.length() > 0) {
                    serviceReviewed = serviceReviewed + ", ";
                }
                serviceReviewed = serviceReviewed + service.title;
            }
        }
        return serviceReviewed;
    }

    /**
     * Returns " – " followed by the booking's originalPriceDisplay, ready to append after a title;
     * it returns "" when there is no booking.
     */
    public String getServicePrice(Review reviewItem) {
        String servicePrice = "";

        if (!Utility.isEmpty(reviewItem.booking)) {
            servicePrice = " – " + reviewItem.booking.originalPriceDisplay;
        }

        return servicePrice;
    }

    /**
     * Wraps the message in double quotes and adds a trailing space, then appends an em dash and
     * the customer's first name. Message M from customer F gives "\"M\" —F". Either part is left
     * out when it is empty.
     */
    public String getReviewContent(Review reviewItem) {
        String reviewContent = "";
        if (!Utility.isEmpty(reviewItem.message)) {
            reviewContent = reviewContent + "\"" + reviewItem.message + "\" ";
        }

        if (!Utility.isEmpty(reviewItem.customerUser)) {
            reviewContent = reviewContent + "—" + reviewItem.customerUser.firstName;
        }

        return reviewContent;
    }

    /**
     * Same quoting as getReviewContent but without the customer name, so an empty message gives
     * "".
     */
    public String getReviewContentWithoutUsername(Review reviewItem) {
        String reviewContent = "";
        if (!Utility.isEmpty(reviewItem.message)) {
            reviewContent = reviewContent + "\"" + reviewItem.message + "\" ";
        }

        return reviewContent;
    }

    /**
     * Quotes the professional's reply with a trailing space, or returns "" when there is no reply.
     */
    public String getReviewReplyContent(Review reviewItem) {
        String reviewContent = "";
        if (!Utility.isEmpty(reviewItem.professionalReply)) {
            reviewContent = reviewContent + "\"" + reviewItem.professionalReply + "\" ";
        }

        return reviewContent;
    }

    /**
     * Returns null, not "", when publishedAt is empty, so callers must check for it. Otherwise it
     * appends midnight and formats the date as "dd MMM yyyy", as ProfessionalPlan.getFormattedDate
     * does.
     */
    public String getFormattedDate(final Review reviewItem) {
        String date = null;
        if(!Utility.isEmpty(reviewItem.publishedAt)) {
            SimpleDateFormat originalFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            date = originalFormat.format(AppSettings.parseDate(reviewItem.publishedAt + " 00:00:00"));
        }

        return date;
    }
}
