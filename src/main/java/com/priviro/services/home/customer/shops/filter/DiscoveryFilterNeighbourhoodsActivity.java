/*
 * Shows a neighbourhood filter screen with a fixed list of named places in a RecyclerView, a
 * current-location row with a check box, and an address search row. Choices are not returned as an
 * activity result. Instead they are posted as sticky NeighbourhoodSelectionUpdateEvent instances
 * on the default EventBus, and the apply button and up arrow just close the screen. Registering in
 * onStart delivers the sticky InitialiseNeighbourhoodFilterStateEvent, which restores the earlier
 * selection into the adapter and check box, so onCreate must have built the adapter first. Current
 * location needs both the GPS and network providers; otherwise the device location settings open
 * and the screen rebinds its rows on return.
 */
package com.priviro.services.home.customer.shops.filter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.ClearSelectedLocationEvent;
import com.priviro.services.event.InitialiseNeighbourhoodFilterStateEvent;
import com.priviro.services.event.NeighbourhoodSelectionUpdateEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Neighbourhood;
import com.priviro.services.ui.main.BaseActivity;
import com.priviro.services.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DiscoveryFilterNeighbourhoodsActivity extends BaseActivity {

    Toolbar toolbar;

    Button applyLocationButton;


    FrameLayout currentLocation;


    FrameLayout searchLocationLayout;

    RecyclerView neighbourhoodsRecyclerView;

    /**
     * Built in setupRecyclerView. The click handlers and the sticky event handler call into it, so
     * it must exist before any of them runs.
     */
    NeighbourhoodsFilterAdapter neighbourhoodsAdapter;
    LinearLayoutManager neighbourhoodsLayoutManager;
    /**
     * Stays false until the sticky initialise event sets it. It is read only by setupLocation, to
     * tick the check box.
     */
    boolean isUsingCurrentLocation;
    /**
     * Index 0 is the "All" entry, and checkAllNeighbourhoods relies on that position.
     */
    List<Neighbourhood> neighbourhoodList;
    /**
     * Still null when onCreate passes it to the adapter. It is filled in later from the initialise
     * event.
     */
    Neighbourhood neighbourhoodSelected;
    CheckBox locationCheckBox;
    /**
     * Looked up again on every isLocationEnabled call and not read anywhere else.
     */
    private LocationManager locationManager;
    /**
     * Request code for the system location settings screen. The address search uses 24 separately.
     */
    private static final int LOCATION_ENABLED_CODE = 1;

    @Subscribe
    public void onReceiveClearSelectedLocation(ClearSelectedLocationEvent event) {
        if (!Utility.isEmpty(event)) {
            locationCheckBox.setChecked(false);
        }
    }


    @Subscribe(sticky = true)
    public void onInitialiseNeighbourhood(InitialiseNeighbourhoodFilterStateEvent event) {
        if (!Utility.isEmpty(event)) {
            EventBus.getDefault().removeStickyEvent(InitialiseNeighbourhoodFilterStateEvent.class);
            neighbourhoodSelected = event.getSelectedNeighbourhood();
            isUsingCurrentLocation = event.isUsingCurrentLocation();
            neighbourhoodsAdapter.setSelectedNeighbourhood(neighbourhoodSelected);
            setupLocation();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupLocation runs before the list and adapter exist, which works only because its
        // listeners touch the adapter when clicked. setupNeighbourhood must come before
        // setupRecyclerView, which hands the list to the adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_filter_neighbourhoods);
        setupToolbar();
        setupBottomNavigationBar();
        setupLocation();
        setupNeighbourhood();
        setupRecyclerView();
        // Apply only closes the screen. By the time it is pressed, any selection has already been
        // posted as a sticky event.
        applyLocationButton = (Button) findViewById(R.id.apply_location_button);
        applyLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }


    @Override
    public void onStart() {
        // Registered here and unregistered in onStop, so events arrive only between these calls.
        // Any pending sticky initialise event is delivered during this register call.
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupBottomNavigationBar() {
        findViewById(R.id.ll_view_discovery_filter_neighbourhoods_root);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tb_discovery_filter_neighbourhoods);
        // Top padding is the status bar height on KitKat and later, and zero on earlier versions.
        // This pushes the toolbar content down by that height.
        int verticalPadding = 0;
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.title_activity_discovery_filter_neighbourhoods));
        if (!Utility.isEmpty(getSupportActionBar())) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            verticalPadding = Utility.getStatusBarHeight(this);
        }
        toolbar.setPadding(0,verticalPadding,0,0);
    }

    /**
     * Runs from onCreate, from the sticky event and after returning from settings. Each run looks
     * up the views again and replaces their click listeners rather than adding more.
     */
    private void setupLocation(){
        currentLocation = (FrameLayout) findViewById(R.id.fl_discovery_filter_current_location);
        searchLocationLayout = (FrameLayout) findViewById(R.id.fl_discovery_filter_search_location);
        locationCheckBox = (CheckBox) findViewById(R.id.location_check_button);
        currentLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A tap has three outcomes. If a provider is off, the settings screen opens and
                // the box stays unticked. If the box is already ticked, the selection falls back
                // to the "All" entry. If it is unticked, the selection switches to the device
                // position.
                if(!isLocationEnabled()){
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_ENABLED_CODE);
                    locationCheckBox.setChecked(false);
                }else if (locationCheckBox.isChecked()){
                    locationCheckBox.setChecked(false);
                    checkAllNeighbourhoods();
                }else {
                    locationCheckBox.setChecked(true);
                    clearRestOfSelection();
                    // Built from the position held in AppSettings at tap time. The event is
                    // flagged as current location, unlike the one posted after an address search.
                    Neighbourhood neighbourhood = new Neighbourhood(AppSettings.currLocation , AppSettings.currLat, AppSettings.currLng);
                    NeighbourhoodSelectionUpdateEvent event = new NeighbourhoodSelectionUpdateEvent();
                    event.setSelectedNeighbourhood(neighbourhood);
                    event.setIsUsingCurrentLocation(true);
                    EventBus.getDefault().postSticky(event);

                }

            }
        });


        if(isUsingCurrentLocation){
            // Only ever ticks. A false flag leaves an earlier tick in place.
            locationCheckBox.setChecked(true);
        }

        searchLocationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the address finder with type and request code 24, and onActivityResult
                // reads its answer.
                Intent i = new Intent(DiscoveryFilterNeighbourhoodsActivity.this, WelcomeActivity.class);
                i.putExtra("type", 24);
                i.putExtra("title", "Find an address");
                startActivityForResult(i, 24);

            }
        });

    }

    private void checkAllNeighbourhoods(){
        // Selects position 0, the "All" entry added first in setupNeighbourhood.
        neighbourhoodsAdapter.selectNeighbourhood(0);
    }

    private void clearRestOfSelection(){
        neighbourhoodsAdapter.clearSelection();
    }


    /**
     * Returns true only when both the GPS and network providers report enabled. A provider check
     * that throws is logged and counted as off. For example, GPS on with network off gives false,
     * which sends the user to settings.
     */
    private boolean isLocationEnabled(){
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch(Exception ex){
            ex.printStackTrace();
        }

        // Both providers must be enabled
        if(!gps_enabled || !network_enabled){


            return false;
        }
        else {
            return true;
        }


    }

    /**
     * Rebuilds the list from scratch. It adds one "All" entry at AppSettings' current coordinates,
     * then 46 fixed entries with literal latitude and longitude, in this order.
     */
    private void setupNeighbourhood() {


        neighbourhoodList = new ArrayList<Neighbourhood>();

        // Read once when the list is built, so "All" keeps these coordinates even if AppSettings
        // changes while the screen is open.
        double lat = AppSettings.currLat;
        double lng = AppSettings.currLng;

        Neighbourhood neighbourhood = new Neighbourhood("All", lat, lng);
        neighbourhoodList.add(neighbourhood);

        Neighbourhood neighbourhood1 = new Neighbourhood("Aljunied MRT", 1.316370, 103.882700);
        neighbourhoodList.add(neighbourhood1);

        Neighbourhood neighbourhood2 = new Neighbourhood("Ang Mo Kio MRT", 1.37, 103.849600);
        neighbourhoodList.add(neighbourhood2);

        Neighbourhood neighbourhood3 = new Neighbourhood("Marina Bay MRT", 1.276290, 103.854200);
        neighbourhoodList.add(neighbourhood3);

        Neighbourhood neighbourhood4 = new Neighbourhood("Bedok MRT", 1.324050, 103.930200);
        neighbourhoodList.add(neighbourhood4);

        Neighbourhood neighbourhood5 = new Neighbourhood("Braddell MRT", 1.340820, 103.846700);
        neighbourhoodList.add(neighbourhood5);

        Neighbourhood neighbourhood6 = new Neighbourhood("Bugis MRT", 1.300060, 103.855900);
        neighbourhoodList.add(neighbourhood6);

        Neighbourhood neighbourhood7 = new Neighbourhood("Boon Lay MRT", 1.339480, 103.705800);
        neighbourhoodList.add(neighbourhood7);

        Neighbourhood neighbourhood8 = new Neighbourhood("Buona Vista MRT", 1.307260, 103.790300);
        neighbourhoodList.add(neighbourhood8);

        Neighbourhood neighbourhood9 = new Neighbourhood("Bishan MRT", 1.350590, 103.848100);
        neighbourhoodList.add(neighbourhood9);

        Neighbourhood neighbourhood10 = new Neighbourhood("Bkt. Batok MRT", 1.349240, 103.749500);
        neighbourhoodList.add(neighbourhood10);

        Neighbourhood neighbourhood11 = new Neighbourhood("Choa Chu Kang MRT", 1.385050, 103.744300);
        neighbourhoodList.add(neighbourhood11);

        Neighbourhood neighbourhood12 = new Neighbourhood("Clementi MRT", 1.314930, 103.765300);
        neighbourhoodList.add(neighbourhood12);

        Neighbourhood neighbourhood13 = new Neighbourhood("Commonwealth MRT", 1.302450, 103.798500);
        neighbourhoodList.add(neighbourhood13);

        Neighbourhood neighbourhood14 = new Neighbourhood("City Hall MRT", 1.292820, 103.852500);
        neighbourhoodList.add(neighbourhood14);

        Neighbourhood neighbourhood15 = new Neighbourhood("Dhoby Ghaut MRT", 1.298330, 103.846700);
        neighbourhoodList.add(neighbourhood15);

        Neighbourhood neighbourhood16 = new Neighbourhood("Bishan MRT", 1.356660, 103.853400);
        neighbourhoodList.add(neighbourhood16);

        Neighbourhood neighbourhood17 = new Neighbourhood("Changi MRT", 1.330930, 103.955500);
        neighbourhoodList.add(neighbourhood17);

        Neighbourhood neighbourhood18 = new Neighbourhood("Ulu Pandan", 1.330830, 103.761200);
        neighbourhoodList.add(neighbourhood18);

        Neighbourhood neighbourhood19 = new Neighbourhood("Eunos MRT", 1.319690, 103.903300);
        neighbourhoodList.add(neighbourhood19);

        Neighbourhood neighbourhood20 = new Neighbourhood("Bkt. Gombak MRT", 1.359550, 103.751800);
        neighbourhoodList.add(neighbourhood20);

        Neighbourhood neighbourhood21 = new Neighbourhood("Chinese Garden MRT", 1.342090, 103.732600);
        neighbourhoodList.add(neighbourhood21);

        Neighbourhood neighbourhood22 = new Neighbourhood("Jurong East MRT", 1.332370, 103.742400);
        neighbourhoodList.add(neighbourhood22);

        Neighbourhood neighbourhood23 = new Neighbourhood("Kembangan MRT", 1.321070, 103.912900);
        neighbourhoodList.add(neighbourhood23);

        Neighbourhood neighbourhood24 = new Neighbourhood("Kranji MRT", 1.425550, 103.761800);
        neighbourhoodList.add(neighbourhood24);

        Neighbourhood neighbourhood25 = new Neighbourhood("Kallang MRT", 1.311540, 103.871800);
        neighbourhoodList.add(neighbourhood25);

        Neighbourhood neighbourhood26 = new Neighbourhood("Khatib MRT", 1.417610, 103.833300);
        neighbourhoodList.add(neighbourhood26);

        Neighbourhood neighbourhood27 = new Neighbourhood("Lakeside MRT", 1.344550, 103.721000);
        neighbourhoodList.add(neighbourhood27);

        Neighbourhood neighbourhood28 = new Neighbourhood("Lavender MRT", 1.307520, 103.863200);
        neighbourhoodList.add(neighbourhood28);

        Neighbourhood neighbourhood29 = new Neighbourhood("Novena MRT", 1.320380, 103.843800);
        neighbourhoodList.add(neighbourhood29);

        Neighbourhood neighbourhood30 = new Neighbourhood("Newton MRT", 1.312600, 103.837800);
        neighbourhoodList.add(neighbourhood30);

        Neighbourhood neighbourhood31 = new Neighbourhood("Orchard MRT", 1.304420, 103.832300);
        neighbourhoodList.add(neighbourhood31);

        Neighbourhood neighbourhood32 = new Neighbourhood("Outram MRT", 1.281680, 103.839000);
        neighbourhoodList.add(neighbourhood32);

        Neighbourhood neighbourhood33 = new Neighbourhood("Paya Lebar MRT", 1.318090, 103.892900);
        neighbourhoodList.add(neighbourhood33);

        Neighbourhood neighbourhood34 = new Neighbourhood("Queenstown MRT", 1.294190, 103.806500);
        neighbourhoodList.add(neighbourhood34);

        Neighbourhood neighbourhood35 = new Neighbourhood("Raffles Place MRT", 1.283970, 103.852100);
        neighbourhoodList.add(neighbourhood35);

        Neighbourhood neighbourhood36 = new Neighbourhood("Redhill MRT", 1.289710, 103.816800);
        neighbourhoodList.add(neighbourhood36);

        Neighbourhood neighbourhood37 = new Neighbourhood("Pasir Ris MRT", 1.373030, 103.949100);
        neighbourhoodList.add(neighbourhood37);

        Neighbourhood neighbourhood38 = new Neighbourhood("Simei MRT", 1.343710, 103.953100);
        neighbourhoodList.add(neighbourhood38);

        Neighbourhood neighbourhood39 = new Neighbourhood("Somerset MRT", 1.299940, 103.838700);
        neighbourhoodList.add(neighbourhood39);

        Neighbourhood neighbourhood40 = new Neighbourhood("Tiong Bahru MRT", 1.286390, 103.826800);
        neighbourhoodList.add(neighbourhood40);

        Neighbourhood neighbourhood41 = new Neighbourhood("Tanjong Pagar MRT", 1.276960, 103.845900);
        neighbourhoodList.add(neighbourhood41);

        Neighbourhood neighbourhood42 = new Neighbourhood("Tanah Merah MRT", 1.327490, 103.947000);
        neighbourhoodList.add(neighbourhood42);

        Neighbourhood neighbourhood43 = new Neighbourhood("Tampines MRT", 1.353720, 103.944800);
        neighbourhoodList.add(neighbourhood43);

        Neighbourhood neighbourhood44 = new Neighbourhood("Toa Payoh MRT", 1.331860, 103.847800);
        neighbourhoodList.add(neighbourhood44);

        Neighbourhood neighbourhood45 = new Neighbourhood("Yio Chu Kang MRT", 1.381660, 103.844800);
        neighbourhoodList.add(neighbourhood45);

        Neighbourhood neighbourhood46 = new Neighbourhood("Yishun MRT", 1.429190, 103.834700);
        neighbourhoodList.add(neighbourhood46);

    }

    private void setupRecyclerView() {

        neighbourhoodsRecyclerView = (RecyclerView) findViewById(R.id.rcv_discovery_filter_neighbourhoods);
        // Receives the selection field as it is at this point. The sticky initialise event later
        // replaces it through setSelectedNeighbourhood.
        neighbourhoodsAdapter = new NeighbourhoodsFilterAdapter(this, neighbourhoodList, neighbourhoodSelected);
        neighbourhoodsLayoutManager = new LinearLayoutManager(this);
        neighbourhoodsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        neighbourhoodsRecyclerView.setHasFixedSize(true);
        neighbourhoodsRecyclerView.setAdapter(neighbourhoodsAdapter);
        neighbourhoodsRecyclerView.setLayoutManager(neighbourhoodsLayoutManager);

    }



    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // An address result builds a neighbourhood from the returned extras, and a missing
        // latitude or longitude defaults to 0. The posted event leaves the current-location flag
        // unset, and the screen closes at once.
        if (requestCode == 24 && resultCode == Activity.RESULT_OK) {

            String address = data.getStringExtra("address1");
            Double lat = data.getDoubleExtra("latitude", 0);
            Double lng = data.getDoubleExtra("longitude", 0);

            Neighbourhood neighbourhood = new Neighbourhood(address,lat,lng);

            NeighbourhoodSelectionUpdateEvent event = new NeighbourhoodSelectionUpdateEvent();
            event.setSelectedNeighbourhood(neighbourhood);
            EventBus.getDefault().postSticky(event);
            finish();


        } else if (requestCode == LOCATION_ENABLED_CODE){
            // Runs on return from location settings whatever the result code. It only rebinds the
            // rows and does not re-check the providers or tick the box unless
            // isUsingCurrentLocation is set.
            setupLocation();
        }
        super.onActivityResult(requestCode, resultCode, data);

    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The up arrow enabled in setupToolbar closes the screen, the same as the apply
            // button.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }



    @Override
    public void onStop() {
        // Unregistered before super.onStop, mirroring the registration made after super.onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

}
