/*
 * Shows a map with a search box so the user can pick a location, and returns that location to the
 * caller or saves it on the server. onCreateView reads the arguments and hides the action bar. If
 * the shared Google API client is connected, it asks for location permission and checks location
 * settings. Once the device is located, the address is reverse-geocoded into AppSettings and an
 * UpdateLocationEvent is posted. A search result moves the child map fragment to the picked
 * coordinates. A LocationSelectedEvent, received only between onStart and onStop, opens the
 * details screen through gotoNext. Its result is either passed back, or, for an intro
 * professional, saved through createAddress and then updateProfessionalServiceLocationFlag.
 */
package com.priviro.services.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.GoogleMap;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.LocationSelectedEvent;
import com.priviro.services.event.UpdateLocationEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.ui.professional.FragmentProfessionalLocationQuestion;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.MyLocation;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.FontText;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.RuntimePermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * The annotation pairs with FragmentLocationSearchMapsPermissionsDispatcher, which gates
 * displayLocationDialog on the two location permissions and calls onPermissionDenied.
 */
@RuntimePermissions
public class FragmentLocationSearchMaps extends Fragment {

    View root;
    GoogleMap gmap;
    /**
     * Child map fragment created in setupMapFragment; gotoNext reads the address parts and
     * coordinates of the current pin from it.
     */
    LocationSearchSupportMapFragment gmapFragment;
    ImageView navUpArrow;
    CardView searchBox;
    FontText searchHint;
    /**
     * Flags read from the arguments in getBundle; a missing key leaves a flag false. isIntro and
     * isConsumer together choose how the details result is handled in onActivityResult.
     */
    private boolean
            isConsumer,
            isIntro,
            edit,
            hasName,
            hasFloor,
            hideNotes,
            showBaseDesc;

    String title;
    /**
     * id and description hold the last picked place and are copied into gotoNext's bundle;
     * addressId comes from the "address_id" argument, or "" when that key is absent.
     */
    private String
            id,
            description,
            address,
            postal,
            fullLocation,
            address2,
            addressId;

    /**
     * Coordinates of the last search result, handed to gmapFragment.updateLocation; gotoNext reads
     * coordinates from gmapFragment rather than from these fields.
     */
    private double lat;
    private double lng;

    /**
     * Request code for the details screen started in gotoNext; onActivityResult matches on it.
     */
    private final static int LOCATION_SELECTED_DETAILS = 1;
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 11;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Passed to startResolutionForResult on the activity, so the settings dialog result goes to
     * the activity's onActivityResult rather than to this fragment's.
     */
    public static final int REQUEST_CHECK_SETTINGS = 12422;

    /**
     * Same bundle as getArguments(); setupSearchBox reuses it as intent extras after removing its
     * "type" key, which changes the arguments themselves.
     */
    Bundle b;

    /**
     * Delivered by EventBus only while registered, that is between onStart and onStop; any event
     * that Utility.isEmpty does not treat as empty opens the details screen.
     */
    @Subscribe
    public void receiveLocationSelectedEvent(LocationSelectedEvent event) {
        if (!Utility.isEmpty(event))
            gotoNext();
    }

    /**
     * Factory that attaches the argument bundle; getBundle reads its keys when the view is
     * created.
     */
    public static FragmentLocationSearchMaps create(Bundle b) {
        FragmentLocationSearchMaps fragment = new FragmentLocationSearchMaps();
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments must be read first, since setupUI and gotoNext use the flags and title taken
        // from them.
        getBundle();
        setToolbarStatusbar();
        // Can start the permission request or settings check before root is inflated; root is only
        // used later, inside the asynchronous location callback.
        getGoogleApiClient();
        // root must exist before setupUI, because every view lookup goes through it.
        root = inflater.inflate(R.layout.fragment_location_search_maps, container, false);
        setupUI();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so location events reach this fragment only while
        // it is started.
        EventBus.getDefault().register(this);
    }

    /**
     * When the shared client is not connected, mGoogleApiClient stays unset and no permission
     * request or settings check happens at all.
     */
    private void getGoogleApiClient() {
        if (AppSettings.getGoogleApiHelper().isConnected()) {
            mGoogleApiClient = AppSettings.getGoogleApiHelper().getGoogleApiClient();
            FragmentLocationSearchMapsPermissionsDispatcher.displayLocationDialogWithCheck(this);
        }
    }

    /**
     * Runs only through the dispatcher, after both location permissions are held. It asks Play
     * services whether settings allow high-accuracy and balanced-power requests.
     */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void displayLocationDialog() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY))
                .addLocationRequest(LocationRequest.create().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY));
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        MyLocation myLocation = new MyLocation();
                        //get our current location
                        myLocation.getLocation(getContext(), new MyLocation.LocationResult() {
                            @Override
                            public void gotLocation(final Location location) {
                                // The context check stops geocoding after the fragment has
                                // detached, because the location callback can arrive late.
                                if (!Utility.isEmpty(getContext()) && location != null) {
                                    String currAddress = "";
                                    Geocoder gcd = new Geocoder(getContext(), Locale.getDefault());
                                    List<Address> addresses = null;
                                    try {
                                        // Asks for at most one address. On IOException, addresses
                                        // stays null and the code falls back to
                                        // AppSettings.country below.
                                        addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    if (!Utility.isEmpty(addresses)) {
                                        Address addr = addresses.get(0);
                                        // Joins every address line with a newline and trims the
                                        // trailing one; for example, lines "1 Main St" and
                                        // "Springfield" give "1 Main St\nSpringfield". When there
                                        // are no lines, getMaxAddressLineIndex returns -1 and the
                                        // result is "".
                                        for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++) {
                                            currAddress += addr.getAddressLine(i) + "\n";
                                        }
                                        currAddress = currAddress.trim();
                                    } else currAddress = AppSettings.country;
                                    // These globals are written before the event is posted, so
                                    // subscribers of UpdateLocationEvent read the new values.
                                    AppSettings.currLat = location.getLatitude();
                                    AppSettings.currLng = location.getLongitude();
                                    AppSettings.currLocation = currAddress;

                                    // Posts through the root view so the event is sent on the UI
                                    // thread, not the thread of the location callback.
                                    root.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            EventBus.getDefault().post(new UpdateLocationEvent());
                                        }
                                    });

                                }
                            }
                        });
                        break;
                    // Settings can be satisfied after user consent, so the system dialog is shown.
                    // A SendIntentException leaves settings unchanged and nothing else happens.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    // Any other status, such as settings that cannot be changed, ends the check
                    // without locating the device.
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Sets title from the string resource and hides the host's action bar when there is one; the
     * cast requires an AppCompatActivity host.
     */
    private void setToolbarStatusbar() {
        title = getString(R.string.frame_title_location_search);
        //toolbar

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (!Utility.isEmpty(actionBar))
            actionBar.hide();
    }


    private void getBundle() {
        b = getArguments();

        if (b != null) {

            isConsumer = b.getBoolean("isConsumer");
            isIntro = b.getBoolean("isIntro");
            // A missing "edit" key gives false and a missing "address_id" gives "", so gotoNext
            // always has a value to pass on.
            edit = b.containsKey("edit") && b.getBoolean("edit");
            addressId = b.containsKey("address_id") ? b.getString("address_id") : "";
            hasName = b.getBoolean("hasName");
            hasFloor = b.getBoolean("hasFloor");
            if (b.containsKey("title")) {
                title = b.getString("title");
            }
            // hideNotes keeps its false default when the key is absent.
            if (b.containsKey("hideNotes")) {
                hideNotes = b.getBoolean("hideNotes");
            }
            showBaseDesc = b.getBoolean("showBaseDesc");
        }
    }

    /**
     * The search box is set up first because it also wires the up arrow and the hint, which must
     * exist before the map fragment is attached.
     */
    private void setupUI() {
        setupSearchBox();
        setupMapFragment();
    }

    /**
     * Outside the intro flow, the up arrow cancels and finishes the host activity. Inside it, the
     * arrow pops this fragment off the back stack and reports the fragment found visible
     * afterwards to Google Analytics.
     */
    private void setupNavUpArrow() {
        navUpArrow = (ImageView) root.findViewById(R.id.imgv_search_location_maps_nav_up);

        navUpArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isIntro) {
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();
                } else {
                    getActivity().getSupportFragmentManager().popBackStack();
                    Fragment currentFragment = Utility.getInstance().getVisibleFragment(getActivity().getSupportFragmentManager());
                    if (currentFragment != null)
                        Utility.getInstance().googleAnalytics(currentFragment.getClass());
                }
            }
        });
    }

    /* click search text box -> show autoSearch activity */
    private void setupSearchBox() {
        searchBox = (CardView) root.findViewById(R.id.cv_search_location_maps);
        // Opens WelcomeActivity with extra "type" 24 and request code 24; onActivityResult handles
        // the reply under case 24.
        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    throw new Exception();
                } catch (Exception e) {
                    Intent i = new Intent(getActivity(), WelcomeActivity.class);
                    i.putExtra("type", 24);
                    // The arguments may carry their own "type", which putExtras would copy over
                    // the 24 just set; removing it first keeps 24.
                    if (b.containsKey("type"))
                        b.remove("type");
                    i.putExtras(b);
                    startActivityForResult(i, 24);
                }
            }
        });
        // Top margin is the default margin plus the status bar height on KitKat and later. For
        // example, a 16px margin and a 24px bar give 16, 40, 16, 16 for left, top, right and
        // bottom.
        int defSearchMargin = (int) getResources().getDimension(R.dimen.search_box);
        int statusBarHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Utility.getStatusBarHeight(getActivity()) : 0;
        RelativeLayout.LayoutParams searchBoxParams = (RelativeLayout.LayoutParams) searchBox.getLayoutParams();
        searchBoxParams.setMargins(defSearchMargin, defSearchMargin + statusBarHeight,
                defSearchMargin, defSearchMargin);
        setupNavUpArrow();

        searchHint = (FontText) root.findViewById(R.id.textv_search_location_maps_hint);
        // The hint shows title, which setToolbarStatusbar sets from the string resource.
        searchHint.setText(title);
    }

    private void setupMapFragment() {
        gmapFragment = LocationSearchSupportMapFragment.create(gmap);
        // replace rather than add keeps one map fragment in R.id.gmap each time the view is
        // created.
        getChildFragmentManager().beginTransaction().replace(R.id.gmap, gmapFragment).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("requestCode: " + requestCode);
        switch (requestCode) {
            // Result of the details screen. For an intro professional, a successful result is
            // saved on the server; otherwise its extras are returned to the caller and the
            // activity finishes. A cancel is passed back as a cancel.
            case LOCATION_SELECTED_DETAILS:
                if (resultCode == Activity.RESULT_OK) {
                    // otherwise just pass the result back and finish this activity.
                    if (isIntro && !isConsumer) {
                        // create new Address for the professional
                        Bundle bundle = data.getExtras();
                        String name = bundle.getString("name");
                        String country = bundle.getString("country");
                        String address = bundle.getString("address1");
                        String address2 = bundle.getString("address2");
                        String city = bundle.getString("city");
                        String state = bundle.getString("state");
                        String postal_code = bundle.getString("postal_code");
                        double latitude = bundle.getDouble("latitude");
                        double longitude = bundle.getDouble("longitude");
                        String notes = bundle.getString("notes");
                        String neighbourhood_id = bundle.getString("neighbourhood_id");

                        createAddress(name, country, address, address2, city, state,
                                postal_code, latitude, longitude, notes, neighbourhood_id);
                    } else {
                        Intent i = new Intent();
                        i.putExtras(data.getExtras());
                        getActivity().setResult(Activity.RESULT_OK, i);
                        getActivity().finish();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();
                }
                break;
            case PLACE_AUTOCOMPLETE_REQUEST_CODE:
                // Takes the place name as description and moves the map to the place's coordinates
                // with its address as the label; resultCode is not checked here.
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                if (!Utility.isEmpty(place)) {
                    String address = "";
                    if (!Utility.isEmpty(place.getAddress()))
                        address = place.getAddress().toString();
                    description = "";
                    if (!Utility.isEmpty(place.getName()))
                        description = place.getName().toString();

                    lat = place.getLatLng().latitude;
                    lng = place.getLatLng().longitude;
                    id = place.getId();
                    gmapFragment.updateLocation(lat, lng, address);
                }
                break;
            // Result of the search activity started from the search box. Missing extras give "" or
            // 0, so a result without coordinates moves the map to 0,0.
            case 24:
                if (resultCode == Activity.RESULT_OK) {

                    Bundle bundle = data.getExtras();

                    id = bundle.getString("id", "");
                    description = bundle.getString("description", "");
                    lat = bundle.getDouble("latitude", 0);
                    lng = bundle.getDouble("longitude", 0);
                    String result = bundle.getString("address1", "");
                    gmapFragment.updateLocation(lat, lng, result);
                } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                    Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                    Timber.d(status.getStatusMessage());
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Sends the address to the server with token-based auth. objectType is 1 for a consumer and 2
     * otherwise, and objectId is the matching user id. A professional then goes on to the
     * service-location flag; a consumer gets the fields back in a RESULT_OK intent.
     */
    private void createAddress(final String name, final String country,
                               final String address1, final String address2, final String city,
                               final String state, final String postal_code,
                               final double latitude, final double longitude, final String notes,
                               final String neighbourhood_id) {
        // A coordinate of exactly 0 ends the call silently; for example, latitude 0 from a missing
        // extra means no request and no error is shown.
        if (latitude == 0 || longitude == 0) return;
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String token) {

                int objectType = isConsumer ? 1 : 2;
                String objectId = isConsumer ? AppSettings.getCurrentUserId() : AppSettings.getCurrentProUserId();
                RestClient.get().createAddress(token, objectType, objectId, name, country, address1, address2, city, state, postal_code, latitude, longitude, notes, neighbourhood_id)
                        .enqueue(new Callback<ResponseWrapper<com.priviro.services.model.Address>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<com.priviro.services.model.Address>> call, Response<ResponseWrapper<com.priviro.services.model.Address>> response) {
                                if (!Utility.isEmpty(response)) {
                                    if (response.isSuccessful() && !Utility.isEmpty(response.body())) {

                                        // Only a returned address with a non-empty id counts as
                                        // created; any other successful body does nothing.
                                        com.priviro.services.model.Address address = response.body().getData();

                                        if (!Utility.isEmpty(address) && !Utility.isEmpty(address.id)) {
                                            if (!isConsumer) {
                                                // go to next for Pro
                                                updateProfessionalServiceLocationFlag();
                                            } else {
                                                Intent i = new Intent();
                                                i.putExtra("locationId", address.id);
                                                i.putExtra("name", name);
                                                i.putExtra("country", country);
                                                i.putExtra("address1", address1);
                                                i.putExtra("address2", address2);
                                                i.putExtra("city", city);
                                                i.putExtra("state", state);
                                                i.putExtra("postal_code", postal_code);
                                                i.putExtra("latitude", latitude);
                                                i.putExtra("longitude", longitude);

                                                // The response can arrive after the fragment has
                                                // detached, so the result is set only while an
                                                // activity is still attached.
                                                Activity activity = getActivity();
                                                if (activity != null) {
                                                    activity.setResult(Activity.RESULT_OK, i);
                                                    activity.finish();
                                                }
                                            }
                                        }
                                    } else {
                                        // A non-successful response, or one with an empty body, is
                                        // passed to displayErrors so its error content can be
                                        // shown.
                                        Utility.displayErrors(getActivity(), response, true);
                                    }
                                } else {
                                    Utility.displayErrors(getActivity(), null, true);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<com.priviro.services.model.Address>> call, Throwable t) {
                                if (!Utility.isEmpty(t))
                                    t.printStackTrace();

                                // Network or conversion failures go to displayErrors with the
                                // throwable and no response.
                                Utility.displayErrors(getActivity(), null, t, false);
                            }
                        });
            }

            @Override
            public void failure(String error) {
                // A token failure is wrapped in a Throwable so it uses the same error display as
                // the network failures.
                Throwable err = new Throwable(error);
                Utility.displayErrors(getActivity(), null, err, true);
            }
        });
    }


    // "service_location" is part of "professional"
    private void updateProfessionalServiceLocationFlag() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String token) {

                Map<String, String> jsonParams = new VaniHashMap<>();
                jsonParams.put("access_token", token);
                jsonParams.put("service_location", "1");
                // The change travels as "_method" = "PUT" inside the parameter map, next to the
                // token.
                jsonParams.put("_method", "PUT");

                RestClient.get().updateProfessional(AppSettings.getCurrentProUserId(), jsonParams, null)
                        .enqueue(new Callback<ResponseWrapper<Professional>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<Professional>> call, Response<ResponseWrapper<Professional>> response) {
                                if (!Utility.isEmpty(response)) {
                                    if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                        // Navigation is skipped if the fragment has detached
                                        // before the response arrives.
                                        if (getActivity() != null)
                                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, FragmentProfessionalLocationQuestion.create(1004, false)).addToBackStack("next").commit();
                                    } else {
                                        Utility.displayErrors(getActivity(), response, true);
                                    }
                                } else {
                                    Utility.displayErrors(getActivity(), null, true);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<Professional>> call, Throwable t) {
                                if (!Utility.isEmpty(t))
                                    t.printStackTrace();

                                Utility.displayErrors(getActivity(), null, t, false);
                            }
                        });
            }

            @Override
            public void failure(String error) {
                Throwable err = new Throwable(error);
                Utility.displayErrors(getActivity(), null, err, true);
            }
        });
    }

    /*
    Description:
    1. open the location details screen for the selected location
    */
    public void gotoNext() {

        // A local bundle that shadows the field b, so the arguments stay unchanged. Address parts
        // and coordinates come from the map fragment's current pin, and address2 is included only
        // when non-empty.
        Bundle b = new Bundle();
        b.putBoolean("isIntro", isIntro);
        b.putString("title", title);
        b.putString("id", id);
        b.putString("description", description);
        b.putString("address1", gmapFragment.address);
        if (!Utility.isEmpty(gmapFragment.address2))
            b.putString("address2", gmapFragment.address2);
        b.putString("postal_code", gmapFragment.postalCode);
        b.putString("state", gmapFragment.state);
        b.putString("city", gmapFragment.city);
        b.putString("country", gmapFragment.country);
        b.putBoolean("hasName", hasName);
        b.putBoolean("hasFloor", hasFloor);

        b.putBoolean("isConsumer", isConsumer);
        b.putDouble("latitude", gmapFragment.latitude);
        b.putDouble("longitude", gmapFragment.longitude);
        b.putBoolean("hideNotes", hideNotes);
        b.putBoolean("edit", edit);
        b.putString("address_id", addressId);
        Intent intent = new Intent(getActivity(), WelcomeActivity.class);
        // WelcomeActivity gets "type" 2, and the activity starts it with request code 1. For an
        // intro professional, setFragment hands this fragment to WelcomeActivity, and that cast
        // requires a WelcomeActivity host.
        intent.putExtra("type", 2);
        intent.putExtras(b);
        getActivity().startActivityForResult(intent, LOCATION_SELECTED_DETAILS);
        if (isIntro && !isConsumer) ((WelcomeActivity) getActivity()).setFragment(this);
    }

    // Remove as soon as leaving this Frag
    @Override
    public void onStop() {
        // Unregisters before super.onStop so no event reaches a stopped fragment; it balances the
        // register in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results so the dispatcher can run displayLocationDialog or
        // onPermissionDenied.
        FragmentLocationSearchMapsPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Runs when location permission is refused with "never ask again". It shows a toast and opens
     * this app's system settings page so the user can grant the permission there.
     */
    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void onPermissionDenied() {

        Toast.makeText(getActivity(), R.string.permission_deny_location, Toast.LENGTH_SHORT).show();

        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getActivity().getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
