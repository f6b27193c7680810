/*
 * Shows a location-and-radius picker: a text box holding the chosen address, a discrete seek bar
 * whose positions map to distance labels, and an embedded map child fragment. onCreateView
 * restores the address and seek position from the fragment arguments or from MapStateManager, then
 * wires up the seek bar, search box, back and apply buttons. Each seek position becomes an index
 * via progress % 500 - 1; that index picks the label from distanceArray and is sent to the map
 * through EventBus radius events. Picked addresses return through onActivityResult with request
 * code 24 or arrive as GetAddressStringEvent while started. Apply posts sticky results, persists
 * them and finishes the host activity.
 */
package com.priviro.services.home.customer.search.filter.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.priviro.services.R;
import com.priviro.services.event.GetAddressStringEvent;
import com.priviro.services.event.LocationRadiusEvent;
import com.priviro.services.event.LocationTextEvent;
import com.priviro.services.event.RemoveMarkerEvent;
import com.priviro.services.event.SetRadiusEvent;
import com.priviro.services.event.UpdateMapRadiusEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.util.MapStateManager;
import com.priviro.services.util.Utility;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class FragmentSearchLocation extends Fragment {

    /**
     * Label for each seek position, indexed by progress % 500 - 1; the last slot ":)" means the
     * whole-area radius rather than a distance.
     */
    public static final String[] distanceArray = { "0.5", "1", "2.5", "5", "10", "25", ":)"};

    /**
     * Metre values in the same order as the labels in distanceArray, e.g. "2.5" at index 2 pairs
     * with 2500 here.
     */
    public static final int[] distanceInMeters = { 500, 1000, 2500, 5000, 10000, 25000, 50000 };

    /**
     * Request code handled in onActivityResult for the location settings result.
     */
    public static final int LOCATION_SETTINGS = 100;

    @BindView(R.id.back_image)
    ImageView backImage;

    @BindView(R.id.search_location_tv)
    TextView searchLocation;

    @BindView(R.id.cv_search_location_maps)
    CardView searchBox;

    @BindView(R.id.seek_bar)
    DiscreteSeekBar seekBar;

    @BindView(R.id.distance)
    TextView distance;

    @BindView(R.id.apply_button)
    FloatingActionButton applyButton;

    private FragmentSupportMapRadius fragmentSupportMapRadius;

    private String addressString;

    private MapStateManager mapStateManager;

    /**
     * EventBus delivers on the posting thread by default, so view updates are pushed to the UI
     * thread; this handler only fires between onStart and onStop, while the fragment is
     * registered.
     */
    @Subscribe
    public void getAddressEvent(final GetAddressStringEvent event) {
        if(!Utility.isEmpty(event) && !Utility.isEmpty(getActivity())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addressString = event.addressString;
                    searchLocation.setText(addressString);
                    // Index 6 (distanceArray.length - 1) is the ":)" slot, which shows the
                    // whole-area text instead of a formatted distance.
                    if(seekBar.getProgress() % 500 - 1 == distanceArray.length - 1) {
                        distance.setText(getString(R.string.search_map_radius_all_singapore));
                    }
                    else
                        distance.setText(String.format(getString(R.string.search_location_distance), distanceArray[seekBar.getProgress() % 500 - 1], addressString));
                }
            });
        }
    }

    /**
     * Attaches args, from which onCreateView reads "location_text" and "progress", so args must
     * not be null.
     */
    public static Fragment create(Bundle args) {
        Fragment fragment = new FragmentSearchLocation();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_search_location, container, false);
        ButterKnife.bind(this, view);
        // Casts the host to AppCompatActivity and hides its action bar if it has one.
        if(!Utility.isEmpty(((AppCompatActivity) getActivity()).getSupportActionBar()))
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        mapStateManager = new MapStateManager(getContext());

        String locationText = getArguments().getString("location_text");

        // A missing or zero "progress" argument falls back to the position saved by the Apply
        // button.
        int progress = getArguments().getInt("progress");
        if(progress == 0)
            progress = mapStateManager.getProgress();

        // Empty argument text falls back to the saved location text, so addressString always
        // mirrors what is shown.
        if(!Utility.isEmpty(locationText)) {
            searchLocation.setText(locationText);
            addressString = locationText;
        }
        else {
            String sL = mapStateManager.getLocationText();
            searchLocation.setText(sL);
            addressString = sL;
        }
        // 7 * 72 + 3 = 507, and 507 % 500 - 1 = 6, the ":)" slot, so this branch handles the
        // whole-area position.
        if(progress == distanceArray.length * 72 + 3) {
            seekBar.setProgress(progress);
            distance.setText(getString(R.string.search_map_radius_all_singapore));
        }
        else if(progress != 0) {
            seekBar.setProgress(progress);
            // E.g. progress 3 gives 3 % 500 - 1 = 2, so label "2.5" is formatted with the address.
            distance.setText(String.format(getString(R.string.search_location_distance), String.valueOf(distanceArray[progress % 500 - 1]), addressString));
        }
        else {
            // Progress still 0 means nothing was saved, so the first label "0.5" is shown without
            // moving the bar.
            distance.setText(String.format(getString(R.string.search_location_distance), String.valueOf(distanceArray[0]), addressString));
        }

        // A known position is posted sticky so a later subscriber still receives it; otherwise the
        // index comes from the saved map radius, cast to int before the modulo.
        if(progress != 0)
            EventBus.getDefault().postSticky(new SetRadiusEvent(progress % 500 - 1));
        else
            EventBus.getDefault().post(new SetRadiusEvent((int) mapStateManager.getMapRadius() % 500 - 1));

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sticky posts keep the label, raw progress, address and distance text available
                // to subscribers that register after this activity finishes.
                EventBus.getDefault().postSticky(new LocationRadiusEvent(distanceArray[seekBar.getProgress() % 500 - 1], seekBar.getProgress()));
                EventBus.getDefault().postSticky(new LocationTextEvent(addressString, distance.getText().toString()));

                // These saved values are what onCreateView falls back to the next time it runs.
                mapStateManager.saveLocationText(searchLocation.getText().toString());
                mapStateManager.saveProgress(seekBar.getProgress());
                getActivity().finish();
            }
        });

        setupSearchBox();

        setupMapFragment();

        setupSeekBar();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    private void setupSeekBar() {
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // E.g. progress 4 gives index 3, label "5".
                String formattedValue = String.valueOf(distanceArray[seekBar.getProgress() % 500 - 1]);
                // Whole-area slot: the map marker is removed and the visible address cleared,
                // though addressString itself is kept.
                if(formattedValue.equals(":)")) {
                    EventBus.getDefault().post(new RemoveMarkerEvent());
                    searchLocation.setText("");
                    distance.setText(getString(R.string.search_map_radius_all_singapore));
                }
                else {
                    EventBus.getDefault().post(new UpdateMapRadiusEvent(seekBar.getProgress() % 500 - 1));

                    // With no address chosen yet, the distance text refers to the "your location"
                    // string instead.
                    if(Utility.isEmpty(addressString))
                        addressString = getString(R.string.search_map_radius_your_location);
                    distance.setText(String.format(getString(R.string.search_location_distance), formattedValue, addressString));
                }
                // Makes the seek bar bubble show the km label rather than the raw progress number.
                seekBar.setIndicatorFormatter(formattedValue);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                String formattedValue = String.valueOf(distanceArray[seekBar.getProgress() % 500 - 1]);
                seekBar.setIndicatorFormatter(formattedValue);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
    }

    private void setupSearchBox() {
        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    throw new Exception();
                }catch (Exception e) {
                    // Every tap reaches this block; request code 24 routes the picked place back
                    // to case 24 in onActivityResult, and "type" 24 is passed to WelcomeActivity.
                    Intent i = new Intent(getActivity(), WelcomeActivity.class);
                    i.putExtra("type", 24);
                    startActivityForResult(i, 24);
                }
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    private void setupMapFragment() {
        // Runs from onCreateView, so each new view replaces R.id.map with a fresh map fragment;
        // onActivityResult relies on this field being set.
        fragmentSupportMapRadius = FragmentSupportMapRadius.create();
        getChildFragmentManager().beginTransaction().replace(R.id.map, fragmentSupportMapRadius).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case LOCATION_SETTINGS:
                switch (resultCode){
                    case Activity.RESULT_OK:
                        // Settings accepted: the map flag is saved as true and the marker shown.
                        mapStateManager.saveMap(true);
                        fragmentSupportMapRadius.displayMarker();
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                    case Activity.RESULT_CANCELED:

                        // Settings refused: saved map state is cleared and the flag stored as
                        // false.
                        mapStateManager.clearMap();
                        mapStateManager.saveMap(false);
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
                // Returns so the trailing super call below does not run a second time for this
                // request.
                return;
            case 24:
                if(resultCode == Activity.RESULT_OK) {
                    // Extras are read only on RESULT_OK; missing coordinates default to 0.
                    Bundle bundle = data.getExtras();
                    double latitude = bundle.getDouble("latitude", 0);
                    double longitude = bundle.getDouble("longitude", 0);
                    addressString = bundle.getString("description");

                    searchLocation.setText(addressString);
                    // Same whole-area check as in getAddressEvent, so a picked address does not
                    // overwrite that text.
                    if(seekBar.getProgress() % 500 - 1 == distanceArray.length - 1) {
                        distance.setText(getString(R.string.search_map_radius_all_singapore));
                    }
                    else {
                        distance.setText(String.format(getString(R.string.search_location_distance), distanceArray[seekBar.getProgress() % 500 - 1], addressString));
                    }
                    // move the map to the selected address
                    fragmentSupportMapRadius.updateLocation(latitude, longitude);
                }
                else if(resultCode == PlaceAutocomplete.RESULT_ERROR) {
                    // On an autocomplete error only the status message is logged; the screen stays
                    // unchanged.
                    Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                    Timber.d(status.getStatusMessage());
                }
                break;
        }
        // Reached for request 24 and for any request code not matched above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the register call in onStart, so no events reach a stopped fragment.
        EventBus.getDefault().unregister(this);
    }
}
