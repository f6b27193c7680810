/*
 * Extends User with the data a professional keeps about one client: contact, profile and address
 * fields from JSON, booking statistics, and a user Account. The birth date and last-booking date
 * are also held as separate year, month and day ints behind plain getters and setters. These sit
 * next to the raw dateOfBirth and lastBooking strings, and nothing here keeps the two forms in
 * step. compareTo orders clients by name, and toString dumps the fields declared in this class.
 */
package com.priviro.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class Client extends User implements Comparable<Client>{
    @JsonProperty("user_id")
    public String userId;
    @JsonProperty("professional_id")
    public String professionalId;
    @JsonProperty("date_of_birth")
    public String dateOfBirth;
    public String gender;
    public String allergies;
    public String notes;
    public ArrayList<Address> addresses;
    @JsonProperty("profile_url")
    public String profileUrl;
    @JsonProperty("last_booking_stats")
    public String lastBooking;
    @JsonProperty("booking_count")
    public int bookingCount;
    @JsonProperty("gmv_count")
    public double gmvCount;
    public String brandName;
    @JsonProperty("primary_email")
    public String primaryEmail;
    @JsonProperty("primary_phone")
    public String primaryPhone;
    /**
     * addressId, addressUnit and addressFloor have no annotation and sit beside the addresses
     * list, not inside it.
     */
    public String addressId, addressUnit, addressFloor;
    public Account user;
    /**
     * These ints are package-private and unannotated; other code reaches them through the getters
     * and setters below.
     */
    int year, month, day;
    int lastBookingYear, lastBookingMonth, lastBookingDay;
    /**
     * Holds whatever string setJson stores; nothing in this class parses it.
     */
    String json;
    boolean isNew;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getLastBookingYear() {
        return lastBookingYear;
    }

    public void setLastBookingYear(int lastBookingYear) {
        this.lastBookingYear = lastBookingYear;
    }

    public int getLastBookingMonth() {
        return lastBookingMonth;
    }

    public void setLastBookingMonth(int lastBookingMonth) {
        this.lastBookingMonth = lastBookingMonth;
    }

    public int getLastBookingDay() {
        return lastBookingDay;
    }

    public void setLastBookingDay(int lastBookingDay) {
        this.lastBookingDay = lastBookingDay;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * Delegates to the compareTo of the name inherited from User. If this client's name is null,
     * the call throws NullPointerException.
     */
    @Override
    public int compareTo(Client another) {
        return this.name.compareTo(another.name);
    }

    /**
     * Lists every field declared in this class except user, primaryEmail and primaryPhone, and no
     * field inherited from User; null strings print as 'null'.
     */
    @Override
    public String toString() {
        return "Client{" +
                "userId='" + userId + '\'' +
                ", professionalId='" + professionalId + '\'' +
                ", dateOfBirth='" + dateOfBirth + '\'' +
                ", gender='" + gender + '\'' +
                ", allergies='" + allergies + '\'' +
                ", notes='" + notes + '\'' +
                ", addresses=" + addresses +
                ", profileUrl='" + profileUrl + '\'' +
                ", lastBooking='" + lastBooking + '\'' +
                ", bookingCount=" + bookingCount +
                ", gmvCount=" + gmvCount +
                ", brandName='" + brandName + '\'' +
                ", addressId='" + addressId + '\'' +
                ", addressUnit='" + addressUnit + '\'' +
                ", addressFloor='" + addressFloor + '\'' +
                ", year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", lastBookingYear=" + lastBookingYear +
                ", lastBookingMonth=" + lastBookingMonth +
                ", lastBookingDay=" + lastBookingDay +
                ", json='" + json + '\'' +
                ", isNew=" + isNew +
                '}';
    }
}
