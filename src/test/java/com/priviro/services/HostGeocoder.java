package com.priviro.services;

import android.location.Address;
import android.location.Geocoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * The device's Geocoder as the tests' host gives it (robolectric.properties): Android's asks a geocoding service that can't
 * be reached here, so the host answers from the same Singapore places as the Places stand-in (its places.json): by a name,
 * the places whose name, address or postal code holds it; by a position, the nearest places first.
 */
@Implements(Geocoder.class)
public class HostGeocoder {

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws Exception {
        List<Address> found = new ArrayList<>();
        for (Address place : places()) {
            if ((place.getFeatureName() + " " + place.getAddressLine(0) + " " + place.getPostalCode()).toLowerCase(Locale.ROOT)
                    .contains(locationName.trim().toLowerCase(Locale.ROOT))) {
                found.add(place);
            }
        }
        // At most maxResults, in the file's order.
        return found.subList(0, Math.min(maxResults, found.size()));
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws Exception {
        // places() builds a new list on every call, so sorting it in place leaves later lookups
        // unaffected.
        List<Address> found = places();
        // Orders by straight-line distance in degrees, not distance over the earth's surface.
        found.sort(Comparator.comparingDouble(place -> Math.hypot(place.getLatitude() - latitude, place.getLongitude() - longitude)));
        return found.subList(0, Math.min(maxResults, found.size()));
    }

    private static List<Address> places() throws Exception {
        List<Address> places = new ArrayList<>();
        // The same file the Places screens are answered from, read from the classpath.
        try (InputStream in = HostGeocoder.class.getResourceAsStream("/com/google/android/gms/location/places/places.json")) {
            // The "\\A" delimiter makes next() return the whole stream as one token.
            JSONArray list = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < list.length(); i++) {
                JSONObject place = list.getJSONObject(i);
                Address address = new Address(Locale.getDefault());
                address.setFeatureName(place.getString("name"));
                address.setAddressLine(0, place.getString("address"));
                address.setPostalCode(place.getString("postal_code"));
                address.setLocality("Singapore");
                address.setCountryCode("SG");
                address.setCountryName("Singapore");
                address.setLatitude(place.getDouble("latitude"));
                address.setLongitude(place.getDouble("longitude"));
                places.add(address);
            }
        }
        return places;
    }
}
