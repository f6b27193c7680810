/*
 * Represents a deal collection fetched as JSON, with its name, image and listed deal count, plus
 * start, end and type values that are set locally and carried through a Parcel. The Parcel
 * constructor must read id, image, offerCount, title, start, end and type in the same order
 * writeToParcel writes them; showMore is not parcelled. Two instance methods format the start and
 * end strings into a date range through AppSettings.parseDate and DateFormat. Two static helpers
 * join the titles or ids of a list into one comma-separated string.
 */
package com.priviro.services.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.priviro.services.AppSettings;
import com.priviro.services.util.Utility;

import java.util.ArrayList;
import java.util.Date;

public class CollectionModel implements Parcelable {
    public static final int TYPE_EMPTY = 1;

    @JsonProperty("_id")
    public String id;
    @JsonProperty("name")
    public String title;
    @JsonProperty("image")
    public String image;
    @JsonProperty("listed_deals_count")
    public int offerCount;

    //Not JsonProperty, handle locally (priviro stuff)
    public String start;
    public String end;

    public int type;
    public boolean showMore;

    public static final Parcelable.Creator<CollectionModel> CREATOR = new Parcelable.Creator<CollectionModel>() {
        @Override
        public CollectionModel createFromParcel(Parcel in) {
            return new CollectionModel(in);
        }

        @Override
        public CollectionModel[] newArray(int size) {
            return new CollectionModel[size];
        }
    };

    public CollectionModel(Parcel in) {
        id = in.readString();
        image = in.readString();
        offerCount = in.readInt();
        title = in.readString();
        start = in.readString();
        end = in.readString();
        type = in.readInt();
    }

    public CollectionModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(image);
        dest.writeInt(offerCount);
        dest.writeString(title);
        dest.writeString(start);
        dest.writeString(end);
        dest.writeInt(type);
    }

    /**
     * The result is always "dd MMM - " followed by an end part. With an end date, the end part is
     * "dd MMM yyyy". When Utility.isEmpty finds no end date, the end part is "Endless" followed by
     * two trailing spaces, because the empty month and year are still joined with spaces.
     */
    public String offerDurationString() {
        String toReturn;
        Date startDate = AppSettings.parseDate(start);
        Date endDate = AppSettings.parseDate(end);

        String startDay = (String) DateFormat.format("dd", startDate);
        String startMonth = (String) DateFormat.format("MMM", startDate);

        String endDay, endMonth, endYear;

        if (!Utility.isEmpty(endDate)) {
            endDay = (String) DateFormat.format("dd", endDate);
            endMonth = (String) DateFormat.format("MMM", endDate);
            endYear = (String) DateFormat.format("yyyy", endDate);
        } else {
            endDay = "Endless";
            endMonth = endYear = "";
        }

        toReturn = startDay + " " + startMonth + " - " + endDay + " " + endMonth + " " + endYear;
        return toReturn;
    }

    /**
     * Returns "" for an empty list. For titles "Nails" and "Hair" it returns "Nails, Hair", and a
     * null title is appended as "null".
     */
    public static String collectionTitle(ArrayList<CollectionModel> collectionList) {
        String selectedCollectionTitle = "";
        boolean isFirst = true;
        for (CollectionModel collectionSelect : collectionList) {
            if (isFirst) {
                isFirst = false;
            } else {
                selectedCollectionTitle += ", ";
            }
            selectedCollectionTitle += collectionSelect.title;
        }
        return selectedCollectionTitle;
    }

    /**
     * Decides on each comma by looking up the element's index, so no comma follows the last
     * position; for ids a and b it returns "a,b". If the same object appears twice, indexOf
     * returns its first position both times, so a comma follows each copy.
     */
    public static String collectionids(ArrayList<CollectionModel> collectionList){
        String collectionIds="";
        for(CollectionModel collectionSelect : collectionList){
            collectionIds = collectionIds + collectionSelect.id;
            int currentIndex = collectionList.indexOf(collectionSelect);
            if((currentIndex+1) != collectionList.size())
                collectionIds = collectionIds +",";
        }
        return collectionIds;
    }

    /**
     * Works like offerDurationString, but leaves out the " - " and the end part when there is no
     * end date, so an open-ended collection shows only "dd MMM".
     */
    public String collectionDurationString() {
        String toReturn = "";
        Date startDate = AppSettings.parseDate(start);
        Date endDate = AppSettings.parseDate(end);

        String startDay = (String) DateFormat.format("dd", startDate);
        String startMonth = (String) DateFormat.format("MMM", startDate);

        toReturn += startDay + " " + startMonth;

        if (!Utility.isEmpty(endDate)) {
            String endDay, endMonth, endYear;
            endDay = (String) DateFormat.format("dd", endDate);
            endMonth = (String) DateFormat.format("MMM", endDate);
            endYear = (String) DateFormat.format("yyyy", endDate);
            toReturn += " - " + endDay + " " + endMonth + " " + endYear;
        }

        return toReturn;
    }
}
