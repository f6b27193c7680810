/*
 * Holds an address with coordinates fixed at construction, and builds "latitude,longitude" strings
 * from separate values.
 */
package com.priviro.services.model;

public class Neighbourhood {

    private String address;
    private double latitude;
    private double longitude;

    public Neighbourhood(String address, double latitude, double longitude) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Joins the two values with a comma and no space, so getCoord("1.3", "103.8") gives
     * "1.3,103.8".
     */
    public static String getCoord(String latitude, String longitude) {
        return latitude + "," + longitude;
    }

    /**
     * String.valueOf switches to exponent form for small values, so 0.0001 becomes "1.0E-4" in the
     * result.
     */
    public static String getCoord(double latitude, double longitude) {
        return getCoord(String.valueOf(latitude), String.valueOf(longitude));
    }
}
