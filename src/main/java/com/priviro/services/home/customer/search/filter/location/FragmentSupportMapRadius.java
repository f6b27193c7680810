package com.priviro.services.home.customer.search.filter.location;

import android.Manifest;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.GetAddressStringEvent;
import com.priviro.services.event.LocationFilterEvent;
import com.priviro.services.event.RemoveMarkerEvent;
import com.priviro.services.event.SetRadiusEvent;
import com.priviro.services.event.UpdateMapRadiusEvent;
import com.priviro.services.util.MapStateManager;
import com.priviro.services.util.MyLocation;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import static com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL;
import static com.priviro.services.home.customer.search.filter.location.FragmentSearchLocation.distanceInMeters;
import static com.priviro.services.util.Utility.isEmpty;

/**
 * A class representing a Supportmapfragment with a marker and circle representing the radius on map.
 * Implements {onMapReadyCallback} to interact with Google Maps on widget,
 * {OnMapClickListener} to register a click event to interact with the marker and circle.
 */

public class FragmentSupportMapRadius extends SupportMapFragment implements OnMapReadyCallback, GoogleMap.OnMapClickListener {

    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    private MapStateManager manager;
    private GoogleMap mGoogleMap;
    private Marker marker;
    private Circle circle;
    private double radius = distanceInMeters[0];
    private float zoomLevel = (int) (16 - Math.log(radius / 450) / Math.log(2));

    private GoogleApiClient mGoogleApiClient;

    /**
     * receives event when user selects a new radius and
     * updates the circle on the markers as per new selection. Event received if not null
     *
     * @param event containing information about the new radius
     */
    @Subscribe
    public void updateRadiusEvent(UpdateMapRadiusEvent event) {
        if (!isEmpty(event)) {
            radius = distanceInMeters[event.radius];
            zoomLevel = (int) (16 - Math.log(radius / 500) / Math.log(2));
            if (AppSettings.currLat == 0 && AppSettings.currLng == 0) {
                AppSettings.currLat = Double.parseDouble("1.3521");
                AppSettings.currLng = Double.parseDouble("103.8198");
                updateLocation(AppSettings.currLat, AppSettings.currLng);
            } else {
                updateLocation(AppSettings.currLat, AppSettings.currLng);

            }
        }
    }

    /**
     * receives an event to remove the marker and circle.
     *
     * @param event pass to clear the marker and circle
     */
    @Subscribe
    public void removeMarkerEvent(RemoveMarkerEvent event) {
        if (!isEmpty(event)) {
            if (marker != null) {
                marker.remove();
                marker = null;
            }
            if (circle != null) {
                circle.remove();
                circle = null;
            }
        }
    }

    /**
     * receive radius event after user picks a different radius option.
     *
     * @param event contains the integer which represents specific radius
     */
    @Subscribe(sticky = true)
    public void setRadiusEvent(SetRadiusEvent event) {
        if (!isEmpty(event)) {
            radius = distanceInMeters[event.radius];
        }
    }

    /**
     * @return instance of this class
     */
    public static FragmentSupportMapRadius create() {
        return new FragmentSupportMapRadius();
    }

    public FragmentSupportMapRadius() {
    }

    /**
     * Initialises mapStateManager and moves the my-location button to the bottom of the map
     *
     * @param savedInstanceState indicates the state of the fragment
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View v = getView().findViewById(1);
        View btnLoc = ((View) v.getParent()).findViewById(2);
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) btnLoc.getLayoutParams();
        rl.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        manager = new MapStateManager(getContext());
    }

    private void setupMapIfNeeded() {
        if (mGoogleMap == null) {
            getMapAsync(this);
        }
    }

    /**
     * Registers itself on the EventBus subscribers when the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Requests the map if it has not been set up yet.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupMapIfNeeded();
    }

    /**
     * Takes the GoogleApiClient from the shared helper, connected or still connecting (its calls wait for the connection),
     * to access the LocationServices
     */
    private void getGoogleApiClient() {
        mGoogleApiClient = AppSettings.getGoogleApiHelper().getGoogleApiClient();
    }

    /**
     * Uses {OnMapReadyCallback} to interact with graphics api's to display marker on map.
     * loads previous position of the marker and circle on screen instead of the default center
     * of Singapore.
     * performs basic options on the map.
     *
     * @param googleMap The active map that can be modified when it is ready
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;

        CameraPosition cameraPosition = manager.getSavedCameraPosition();
        LatLng restoredMarker = manager.getSavedMarker();
        mGoogleMap.setOnMapClickListener(this);

        mGoogleMap.setMapType(MAP_TYPE_NORMAL);

        UiSettings mapSettings;
        mapSettings = mGoogleMap.getUiSettings();
        mapSettings.setMyLocationButtonEnabled(true);

        mGoogleMap.setPadding(0, 0, 16, 600);
        if (cameraPosition != null && restoredMarker != null) {


            CameraUpdate location = CameraUpdateFactory.newCameraPosition(cameraPosition);
            mGoogleMap.moveCamera(location);
            mGoogleMap.setMapType(manager.getSavedMapType());
            marker = mGoogleMap.addMarker(
                    new MarkerOptions().position(manager.getSavedMarker()));
            circle = mGoogleMap.addCircle(new CircleOptions().fillColor(ContextCompat.getColor(getContext(), R.color.pink500_opacity))
                    .radius(manager.getMapRadius())
                    .strokeWidth(0)
                    .center(manager.getSavedMarker()));
        } else {

            LatLngBounds SINGAPORE = new LatLngBounds(
                    new LatLng(1.2729, 103.6066), new LatLng(1.3553, 104.0323));
            mGoogleMap.setLatLngBoundsForCameraTarget(SINGAPORE);
            cameraPosition = new CameraPosition.Builder().target(restoredMarker).zoom(zoomLevel).build();
            mGoogleMap.setMapType(MAP_TYPE_NORMAL);

            mGoogleMap.setPadding(0, 0, 16, 500);
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager
                        .PERMISSION_GRANTED) {
                    mGoogleMap.setMyLocationEnabled(true);
                } else {
                    checkLocationPermission();
                }
            } else {
                mGoogleMap.setMyLocationEnabled(true);
            }
            getGoogleApiClient();
            final LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            builder.setAlwaysShow(true); //this is the key ingredient

            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    final LocationSettingsStates state = result.getLocationSettingsStates();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            // All location settings are satisfied. You can initialize location requests here.
                            displayMarker();
                            break;

                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the user a dialog
                            try {
                                // Show the dialog by calling startResolutionForResult(), and check the result
                                // in onActivityResult()
                                status.startResolutionForResult(
                                        getActivity(),
                                        100);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }

                            break;
                    }
                }
            });
        }
    }

    /**
     * this method loads the user's current address on the marker by using {MyLocation} helper class.
     * It posts the address to update the location text.
     * Animates the map camera to move to the current location of the lat-lng obtained.
     * Displays the circle representing the radius onscreen.
     */
    public void displayMarker() {
        //Use location service to obtain the latest lat lng.
        if (!isEmpty(getContext())) {
            new MyLocation().getLocation(getContext(), new MyLocation.LocationResult() {
                //Use reverse geocoding to get the address of the location obtained
                @Override
                public void gotLocation(Location location) {
                    if (!isEmpty(location)) {
                        AppSettings.currLng = location.getLongitude();
                        AppSettings.currLat = location.getLatitude();
                        if (!isEmpty(getContext())) {
                            Geocoder gcd = new Geocoder(getContext(), Locale.getDefault());
                            try {
                                List<Address> addresses = gcd.getFromLocation(AppSettings.currLat, AppSettings.currLng, 1);
                                if (!isEmpty(addresses)) {
                                    Address address = addresses.get(0);
                                    String resultString = address.getThoroughfare();
                                    if (isEmpty(resultString)) {
                                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
                                            resultString += address.getAddressLine(i) + " ";
                                    }
                                    if (resultString.contains(getString(R.string.null_string))) {
                                        resultString = resultString.replace(getString(R.string.null_string), "");
                                    }
                                    EventBus.getDefault().post(new GetAddressStringEvent(resultString));
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            //UI thread is accessed to add the Marker onMap and show the circle.
                            if (!isEmpty(getActivity()))
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isEmpty(String.valueOf(AppSettings.currLat)) && isEmpty(String.valueOf(AppSettings.currLng))) {
                                            AppSettings.currLat = Double.parseDouble("1.3521");
                                            AppSettings.currLng = Double.parseDouble("103.8198");
                                        }
                                        marker = mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(AppSettings.currLat,
                                                AppSettings.currLng)));
                                        LatLng currLatLng = new LatLng(AppSettings.currLat,
                                                AppSettings.currLng);

                                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currLatLng, zoomLevel));
                                        CameraPosition cameraPosition = new CameraPosition.Builder().target(currLatLng).zoom(zoomLevel).build();
                                        mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                        circle = mGoogleMap.addCircle(new CircleOptions()
                                                .radius(radius)
                                                .strokeWidth(0)
                                                .fillColor(ContextCompat.getColor(getContext(), R.color.pink500_opacity))
                                                .center(currLatLng));
                                    }
                                });
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears the marker and circle from the map.
     */
    private void clearMap() {
        mGoogleMap.clear();
    }

    /**
     * Updates the map with the current location of the marker or camera position
     * given various parameters such as zoomLevel and radius of the circle
     * An event is posted with the address
     * of the lat lng obtained when it differs from the current one.
     *
     * @param latLng The new coords to which the user wants to place map
     */
    private void updateLocation(LatLng latLng) {
        marker = mGoogleMap.addMarker(new MarkerOptions().position(latLng));
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(zoomLevel).build();
        mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        circle = mGoogleMap.addCircle(new CircleOptions().fillColor(ContextCompat.getColor(getContext(), R.color.pink500_opacity))
                .radius(radius)
                .strokeWidth(0)
                .center(latLng));
        if (!(latLng.latitude == AppSettings.currLat && latLng.longitude == AppSettings.currLng)) {
            AppSettings.currLat = latLng.latitude;
            AppSettings.currLng = latLng.longitude;
            String resultString = "";
            Geocoder gcd = new Geocoder(getContext(), Locale.getDefault());
            try {
                List<Address> addresses = null;
                addresses = gcd.getFromLocation(AppSettings.currLat, AppSettings.currLng, 1);
                if (!isEmpty(addresses)) {
                    Address address = addresses.get(0);
                    resultString = address.getThoroughfare();
                    if (isEmpty(resultString)) {
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
                            resultString += address.getAddressLine(i) + " ";
                    }
                    if (resultString.contains(getString(R.string.null_string))) {
                        resultString = resultString.replace(getString(R.string.null_string), "");
                    }
                }
                EventBus.getDefault().post(new GetAddressStringEvent(resultString));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Check location permission for API level >= 23
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                new AlertDialog.Builder(getContext())
                        .setTitle("Location Permission Needed")
                        .setMessage("Please accept")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(getActivity(),
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create()
                        .show();
            } else {


                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                        if (mGoogleApiClient == null) {
                            getGoogleApiClient();
                        }

                        mGoogleMap.setMyLocationEnabled(true);
                    }

                } else {
                    Toast.makeText(getContext(), "Permission Denied", Toast.LENGTH_SHORT).show();

                }
                return;
            }
        }
    }

    /**
     * actively listens to a click event on the screen and sets the marker at a new location
     * with the new latlng obtained via the listener.
     *
     * @param latLng new position where the user taps on the map
     */
    //Clear the map marker, any potential circle representing radius and set the marker to new location as selected on Map,
    //which will in turn generate a new circle centered at that point
    @Override
    public void onMapClick(LatLng latLng) {
        clearMap();
        updateLocation(latLng);
    }

    /**
     * Similar to updateLocation(LatLng), helps to update location on the map from
     * other fragments via passing the lat, lng as parameters.
     *
     * @param lat latitude point of the center of marker
     * @param lng longitude point to determine the center of circle
     */
    public void updateLocation(double lat, double lng) {
        clearMap();
        LatLng latLng = new LatLng(lat, lng);
        updateLocation(latLng);
    }

    /**
     * Saves the map state through {MapStateManager} if a saved state exists.
     * Posts the saved marker's longitude and latitude as a sticky event on the {EventBus}.
     */
    @Override
    public void onPause() {
        super.onPause();
        MapStateManager mgr = new MapStateManager(getContext());
        if (mgr.isMapSaved()) {
            if (!isEmpty(mGoogleMap)) {
                mgr.saveMapState(mGoogleMap);
            }
            if (!isEmpty(circle)) {
                mgr.saveMapRadius(circle);
            }
        }
        LatLng restoredMarker = mgr.getSavedMarker();
        EventBus.getDefault().postSticky(new LocationFilterEvent(restoredMarker.longitude, restoredMarker.latitude));
    }

    /**
     * unregisters itself from the EventBus Event subscribers on stop.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
