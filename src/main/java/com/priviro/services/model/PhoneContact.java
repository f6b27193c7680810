/*
 * Extends User with a contact id, a list of addresses and a selected flag.
 */
package com.priviro.services.model;

import java.util.ArrayList;

public class PhoneContact extends User {

    private String phoneContactID;

    /**
     * addresses stays null until setAddresses is called, and the getter returns the stored list
     * itself, so changes to that list show up here.
     */
    private ArrayList<Address> addresses;

    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public ArrayList<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(ArrayList<Address> addresses) {
        this.addresses = addresses;
    }

    public String getPhoneContactID() {
        return phoneContactID;
    }

    public void setPhoneContactID(String phoneContactID) {
        this.phoneContactID = phoneContactID;
    }
}
