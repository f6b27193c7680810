/*
 * Placeholder review whose public message, customer, booking and service list start as empty,
 * non-null objects.
 */
package com.priviro.services.model;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class EmptyReview extends Review {

    public String message = "";
    public User customerUser = new User();
    public Appointment booking = new Appointment();
    public List<Service> serviceList = new ArrayList<>();

    public EmptyReview() {

    }

    /**
     * Field initializers run after super(in) returns, so the empty defaults also apply on the
     * Parcel path.
     */
    public EmptyReview(Parcel in) {
        super(in);
    }

}
