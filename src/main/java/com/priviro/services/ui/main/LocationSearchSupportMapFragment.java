/*
 * Map fragment for picking a place: once the map is ready it centers on the stored current
 * coordinates and drops a marker, or, with no coordinates, centers on the user's stored country
 * name found through the Geocoder. The marker's address comes from geocoding and is shown through
 * a custom info window. Tapping the map moves the marker, and tapping the info window posts
 * LocationSelectedEvent. An UpdateLocationEvent re-centers on AppSettings' current location, and
 * the fragment listens for events only between onStart and onStop.
 */
package com.priviro.services.ui.main;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.LocationSelectedEvent;
import com.priviro.services.event.UpdateLocationEvent;
import com.priviro.services.util.Utility;
import com.priviro.services.view.FontText;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LocationSearchSupportMapFragment extends SupportMapFragment {
    GoogleMap gmap;
    Geocoder geocoder;
    /**
     * Filled in by prepareGeocode and addMarker; address is the text shown in the info window, and
     * address2 holds the overflow when the address is longer than 80 characters.
     */
    String address,postalCode,city,state,country,address2;
    double longitude,latitude;
    @Subscribe
    public void onEvent(UpdateLocationEvent event) {
        // Does nothing if either stored coordinate is 0.0, as updateLocation checks.
        updateLocation(AppSettings.currLat,AppSettings.currLng, AppSettings.currLocation);
    }
    public static LocationSearchSupportMapFragment create(GoogleMap map) {
        LocationSearchSupportMapFragment fragment = new LocationSearchSupportMapFragment();
        // The map passed in here is replaced by the one delivered to onMapReady.
        fragment.gmap = map;
        return fragment;
    }
    @Override
    public void onStart(){
        super.onStart();
        EventBus.getDefault().register(this);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Must be created before getMapAsync, because the ready callback may use it.
        geocoder = new Geocoder(getActivity(), Locale.getDefault());
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                gmap = googleMap;
                if (gmap != null) {
                    setMarkerSnippet();
                    // A 0.0 latitude or longitude counts as no known location; the country
                    // fallback only moves the camera and adds no marker.
                    if(AppSettings.currLat != 0.0 && AppSettings.currLng != 0.0) {
                        LatLng latlng = centerAndZoomToLocation(AppSettings.currLat, AppSettings.currLng);
                        addMarker(latlng);
                    } else if (!Utility.isEmpty(geocoder)) {
                        List<Address> addresses;
                        try {
                            addresses = geocoder.getFromLocationName(AppSettings.SPFUser.getValue("country",""), 1);
                            if(!Utility.isEmpty(addresses)) {
                                Address address=addresses.get(0);
                                centerAndZoomToLocation(address.getLatitude(),address.getLongitude());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        super.onActivityCreated(savedInstanceState);
    }

    @NonNull
    private LatLng centerAndZoomToLocation(double latitude, double longitude) {
        LatLng latlng = new LatLng(latitude, longitude);
        // Zoom level 17, fairly close to street level.
        gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 17));
        return latlng;
    }
    private void addMarker(LatLng latlng) {
        addMarker(latlng,null);
    }
    private void addMarker(LatLng latlng,String _address) {
        String human_address;
        // With an address string the place is geocoded by name; otherwise the coordinates are
        // reverse-geocoded.
        if(Utility.isEmpty(_address)) {
            human_address = geocode(latlng);
        } else {
            human_address = geocode(_address);
        }
        // Example: a 100-character address puts its first 79 characters in address and the
        // characters from index 80 onward (20 of them) in address2.
        if(human_address.length()<=80){
            address=human_address;
        }else{
            address=human_address.substring(0,79);
            address2=human_address.substring(80);
        }
        Marker defMarker = gmap.addMarker(new MarkerOptions().position(latlng));
        // Opening the info window straight away calls getInfoContents, which reads the address
        // just stored.
        defMarker.showInfoWindow();
    }
    private void clearMap() {
        gmap.clear();
    }
    public void updateLocation(double currLat, double currLng){
        updateLocation(currLat,currLng,null);
    }
    public void updateLocation(double currLat, double currLng, String location) {
        // Either coordinate being 0.0 leaves the map untouched.
        if(currLat != 0.0 && currLng != 0.0) {
            // Clearing first keeps a single marker on the map.
            clearMap();
            addMarker(new LatLng(currLat, currLng), location);
            centerAndZoomToLocation(currLat, currLng);
        }
    }
    private void setMarkerSnippet() {
        gmap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker arg0) {
                // Returning null keeps the default window frame and uses getInfoContents for its
                // inside.
                return null;
            }
            @Override
            public View getInfoContents(Marker marker) {
                View v = getActivity().getLayoutInflater().inflate(R.layout.marker_snippet, null);
                TextView title = (FontText) v.findViewById(R.id.textv_address_title);
                title.setText(address);
                return v;
            }
        });
        gmap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                marker.getPosition();
                // The event carries no data about the chosen place.
                EventBus.getDefault().post(new LocationSelectedEvent());
            }
        });
        gmap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // A tap replaces the marker with one at the tapped point, reverse-geocoded for its
                // address.
                clearMap();
                addMarker(point);
                centerAndZoomToLocation(point.latitude, point.longitude);
            }
        });
    }
    private String geocode(String location) {
        List<Address> addresses = null;
        // Stays empty if the lookup throws; the exception message is then shown as a toast.
        String human_address="";
        try {
            addresses = geocoder.getFromLocationName(location, 1);
            human_address = prepareGeocode(addresses);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return human_address;
    }
    private String geocode(LatLng latlng) {
        List<Address> addresses = null;
        String human_address="";
        try {
            addresses = geocoder.getFromLocation(latlng.latitude, latlng.longitude, 1);
            human_address = prepareGeocode(addresses);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return human_address;
    }
    private String prepareGeocode(List<Address> addresses){
        String human_address="";
        if(!Utility.isEmpty(addresses)) {
            Address address = addresses.get(0);
            for (int i = 0; i<=address.getMaxAddressLineIndex();i++){
                if(i==address.getMaxAddressLineIndex()){
                    human_address += address.getAddressLine(i);
                } else {
                    human_address += address.getAddressLine(i) + ", ";
                }
            }
            postalCode = address.getPostalCode();
            longitude = address.getLongitude();
            latitude = address.getLatitude();
            country = address.getCountryCode();
            // City falls back from locality to sub-admin area to country name.
            city = Utility.isEmpty(address.getLocality())?Utility.isEmpty(address.getSubAdminArea())?address.getCountryName():address.getSubAdminArea():address.getLocality();
            state = address.getAdminArea();
        }else{
            // With no results, the stored country name is used as the address text.
            human_address = AppSettings.SPFUser.getValue("country", "");
        }
        return human_address;
    }
    @Override
    public void onStop(){
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
