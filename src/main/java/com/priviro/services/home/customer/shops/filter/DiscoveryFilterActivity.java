/*
 * Edits the filter used by the shop listing and hands it back through sticky EventBus events. On
 * create, the controls are reset to defaults and then filled from the sticky
 * DiscoveryFilterSetEvent, if one exists. A location arrives in one of two ways. The neighbourhood
 * picker sends a sticky NeighbourhoodSelectionUpdateEvent, received while the activity is between
 * onStart and onStop. The current-location path goes through the PermissionsDispatcher-generated
 * class into isLocationEnabled. Location state lives in locationFilter, selectedNeighbourhood and
 * usingCurrentLocation, which each path that changes the location sets together; showLocation
 * renders them. Apply turns the controls into a sticky DiscoveryFilterSearchEvent and finishes.
 */
package com.priviro.services.home.customer.shops.filter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.DiscoveryFilterSearchEvent;
import com.priviro.services.event.DiscoveryFilterSetEvent;
import com.priviro.services.event.InitialiseNeighbourhoodFilterStateEvent;
import com.priviro.services.event.NeighbourhoodSelectionUpdateEvent;
import com.priviro.services.home.customer.offers.listing.FragmentAllDeals;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.model.Neighbourhood;
import com.priviro.services.ui.main.AllCategoriesListingActivity;
import com.priviro.services.ui.main.BaseActivity;
import com.priviro.services.util.Utility;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * Filters the shop and offer listings: sort order, location (the device's current location or a
 * neighbourhood), kinds of shop and top artists only. Opens with the filter the listing last
 * applied (its sticky {@link DiscoveryFilterSetEvent}); "Apply" posts a sticky
 * {@link DiscoveryFilterSearchEvent} for the listing and closes.
 * The extra {@link FragmentAllDeals#HIDE_BROWSE} hides the link to the category list.
 */
@RuntimePermissions
public class DiscoveryFilterActivity extends BaseActivity {

    /**
     * These strings are the order-by values sent with the search. loadCurrentFilter maps them back
     * to radio buttons, and any other value, null included, selects nearest.
     */
    private static final String ORDER_BY_DISTANCE = "distance";
    private static final String ORDER_BY_POPULAR = "booking_count";
    private static final String ORDER_BY_RATING = "score_overall";
    /**
     * Stored as the third entry of locationFilter to tell the device's location apart from a
     * neighbourhood, whose third entry is its address.
     */
    private static final String CURRENT_LOCATION = "current_location";
    private static final String ALL_NEIGHBOURHOODS = "All";

    Toolbar toolbar;
    RadioGroup sortGroup;
    View locationRow;
    TextView locationText;
    TextView currentLocationButton;
    CheckBox housecallCheckBox;
    CheckBox shopCheckBox;
    CheckBox indieCheckBox;
    SwitchCompat topArtistSwitch;
    TextView browseButton;
    Button resetButton;
    Button applyButton;

    /**
     * Neither subcategory field is edited here. Both are copied from the last applied filter and
     * passed through unchanged by apply, so the listing's subcategory choice survives a filter
     * change.
     */
    private List<DiscoveryItem> subcategoriesFilter;
    private SparseBooleanArray subcategoriesStatesMap;
    /**
     * Holds latitude, longitude and a label as strings, the label being an address or
     * CURRENT_LOCATION. Null means anywhere.
     */
    private String[] locationFilter;
    private Neighbourhood selectedNeighbourhood;
    private boolean usingCurrentLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_filter);

        setupToolbar();
        findViews();
        setupActions();
        loadCurrentFilter();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart delivers any pending sticky neighbourhood selection as soon as
        // the activity comes back from the picker.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The neighbourhood picked in {@link DiscoveryFilterNeighbourhoodsActivity}.
     */
    @Subscribe(sticky = true)
    public void onNeighbourhoodSelected(NeighbourhoodSelectionUpdateEvent event) {
        if (Utility.isEmpty(event)) {
            return;
        }
        // The sticky event is removed before acting on it, so the next onStart does not deliver
        // and apply the same selection again.
        EventBus.getDefault().removeStickyEvent(event);

        if (event.isUsingCurrentLocation()) {
            // Current location picked in the picker goes through the same permission check as the
            // button on this screen, so it also ends in isLocationEnabled.
            DiscoveryFilterActivityPermissionsDispatcher.isLocationEnabledWithCheck(this);
            return;
        }

        usingCurrentLocation = false;
        selectedNeighbourhood = event.getSelectedNeighbourhood();
        // A null neighbourhood, or one whose address is "All" in any letter case, clears the
        // location filter and shows anywhere.
        if (Utility.isEmpty(selectedNeighbourhood)
                || ALL_NEIGHBOURHOODS.equalsIgnoreCase(selectedNeighbourhood.getAddress())) {
            selectedNeighbourhood = null;
            locationFilter = null;
            showLocation();
        } else {
            // String.valueOf turns 1.3 into "1.3"; loadCurrentFilter later turns it back into a
            // number with parse.
            locationFilter = new String[]{String.valueOf(selectedNeighbourhood.getLatitude()),
                    String.valueOf(selectedNeighbourhood.getLongitude()), selectedNeighbourhood.getAddress()};
            showLocation();
        }
    }

    /**
     * Filters by the device's current location; called once the location permissions are granted.
     */
    @NeedsPermission({"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})
    void isLocationEnabled() {
        // Only both coordinates at exactly 0.0 count as no fix yet; a single zero coordinate is
        // accepted.
        if (AppSettings.currLat == 0.0 && AppSettings.currLng == 0.0) {
            // BaseActivity looks the location up again; it is there on the next try
            getLocation();
            Toast.makeText(this, R.string.feed_filter_location_unknown, Toast.LENGTH_SHORT).show();
            return;
        }
        usingCurrentLocation = true;
        selectedNeighbourhood = null;
        // The third entry is the CURRENT_LOCATION marker rather than an address, which is how
        // loadCurrentFilter recognises this choice later.
        locationFilter = new String[]{String.valueOf(AppSettings.currLat), String.valueOf(AppSettings.currLng), CURRENT_LOCATION};
        showLocation();
    }

    @OnShowRationale({"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})
    void showRationaleForLocation(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.permission_location)
                .setPositiveButton(R.string.permission_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.permission_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        request.cancel();
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result to the generated dispatcher is what calls isLocationEnabled once the
        // user grants the permissions.
        DiscoveryFilterActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tb_discovery_filter);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.feed_filter_title));
        if (!Utility.isEmpty(getSupportActionBar())) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // From KitKat on, the toolbar is pushed down by the status bar's height; earlier versions
        // get no top padding.
        int statusbarHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusbarHeight = Utility.getStatusBarHeight(this);
        }
        toolbar.setPadding(0, statusbarHeight, 0, 0);
    }

    private void findViews() {
        sortGroup = (RadioGroup) findViewById(R.id.rg_discovery_filter_sort);
        locationRow = findViewById(R.id.ll_discovery_filter_location);
        locationText = (TextView) findViewById(R.id.textv_discovery_filter_location);
        currentLocationButton = (TextView) findViewById(R.id.textv_discovery_filter_current_location);
        housecallCheckBox = (CheckBox) findViewById(R.id.cb_discovery_filter_housecall);
        shopCheckBox = (CheckBox) findViewById(R.id.cb_discovery_filter_shop);
        indieCheckBox = (CheckBox) findViewById(R.id.cb_discovery_filter_indie);
        topArtistSwitch = (SwitchCompat) findViewById(R.id.sw_discovery_filter_top_artist);
        browseButton = (TextView) findViewById(R.id.textv_discovery_filter_browse);
        resetButton = (Button) findViewById(R.id.btn_discovery_filter_reset);
        applyButton = (Button) findViewById(R.id.btn_discovery_filter_apply);

        if (getIntent().getBooleanExtra(FragmentAllDeals.HIDE_BROWSE, false)) {
            browseButton.setVisibility(View.GONE);
        }
    }

    private void setupActions() {
        locationRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker receives the current selection as a sticky event before it starts,
                // and replies with a NeighbourhoodSelectionUpdateEvent.
                EventBus.getDefault().postSticky(new InitialiseNeighbourhoodFilterStateEvent(selectedNeighbourhood, usingCurrentLocation));
                startActivity(new Intent(DiscoveryFilterActivity.this, DiscoveryFilterNeighbourhoodsActivity.class));
            }
        });

        currentLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscoveryFilterActivityPermissionsDispatcher.isLocationEnabledWithCheck(DiscoveryFilterActivity.this);
            }
        });

        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiscoveryFilterActivity.this, AllCategoriesListingActivity.class);
                startActivity(intent);
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });
    }

    /**
     * Shows the filter the listing applied last, if any.
     */
    private void loadCurrentFilter() {
        // reset runs first, so the defaults show when no filter was applied yet, and location
        // fields stay cleared when the stored filter has no usable location.
        reset();
        DiscoveryFilterSetEvent current = EventBus.getDefault().getStickyEvent(DiscoveryFilterSetEvent.class);
        if (Utility.isEmpty(current)) {
            // Returning here leaves the defaults in place and both subcategory fields null.
            return;
        }

        subcategoriesFilter = current.getSubcategoriesFilter();
        subcategoriesStatesMap = current.getSubcategoriesStatesMap();

        String orderBy = current.getOrderByFilter();
        if (ORDER_BY_POPULAR.equals(orderBy)) {
            sortGroup.check(R.id.rb_discovery_filter_popular);
        } else if (ORDER_BY_RATING.equals(orderBy)) {
            sortGroup.check(R.id.rb_discovery_filter_rating);
        } else {
            sortGroup.check(R.id.rb_discovery_filter_nearest);
        }

        locationFilter = current.getLocationFilter();
        // Only a filter of at least three entries whose third is CURRENT_LOCATION means the
        // device's location. Any other such filter is rebuilt into a Neighbourhood. A shorter
        // array is kept as the filter but shows as anywhere.
        usingCurrentLocation = !Utility.isEmpty(locationFilter) && locationFilter.length > 2
                && CURRENT_LOCATION.equals(locationFilter[2]);
        if (!Utility.isEmpty(locationFilter) && locationFilter.length > 2 && !usingCurrentLocation) {
            // Unreadable or missing coordinates become 0.0 through parse instead of throwing.
            selectedNeighbourhood = new Neighbourhood(locationFilter[2], parse(locationFilter[0]), parse(locationFilter[1]));
        }
        showLocation();

        // Each stored flag checks its control only when it equals 1; any other value leaves it
        // unchecked.
        housecallCheckBox.setChecked(current.getHousecallFilter() == 1);
        shopCheckBox.setChecked(current.getShopFilter() == 1);
        indieCheckBox.setChecked(current.getIndieFilter() == 1);
        topArtistSwitch.setChecked(current.getIsTopArtistFilter() == 1);
    }

    private void reset() {
        // Defaults are nearest first, anywhere, all three kinds of shop on and no top-artist
        // restriction.
        sortGroup.check(R.id.rb_discovery_filter_nearest);
        locationFilter = null;
        selectedNeighbourhood = null;
        usingCurrentLocation = false;
        showLocation();
        housecallCheckBox.setChecked(true);
        shopCheckBox.setChecked(true);
        indieCheckBox.setChecked(true);
        topArtistSwitch.setChecked(false);
    }

    private void apply() {
        String orderBy;
        int checkedSort = sortGroup.getCheckedRadioButtonId();
        if (checkedSort == R.id.rb_discovery_filter_popular) {
            orderBy = ORDER_BY_POPULAR;
        } else if (checkedSort == R.id.rb_discovery_filter_rating) {
            orderBy = ORDER_BY_RATING;
        } else {
            // nearest first needs a location; without one the listing falls back to the device's
            orderBy = ORDER_BY_DISTANCE;
        }

        // Checked controls become 1 and unchecked 0, matching the == 1 tests in loadCurrentFilter.
        int housecall = housecallCheckBox.isChecked() ? 1 : 0;
        int shop = shopCheckBox.isChecked() ? 1 : 0;
        int indie = indieCheckBox.isChecked() ? 1 : 0;
        int topArtist = topArtistSwitch.isChecked() ? 1 : 0;

        // the listing keeps its category: none is passed
        EventBus.getDefault().postSticky(new DiscoveryFilterSearchEvent(null, subcategoriesFilter, subcategoriesStatesMap,
                orderBy, locationFilter, housecall, shop, indie, topArtist, indie));
        // The listing receives the sticky search event once it registers again, even though this
        // screen is already gone.
        finish();
    }

    private void showLocation() {
        // usingCurrentLocation is tested first because selectedNeighbourhood is null in that state
        // and would otherwise show anywhere.
        if (usingCurrentLocation) {
            locationText.setText(R.string.feed_filter_current_location);
        } else if (!Utility.isEmpty(selectedNeighbourhood)) {
            locationText.setText(selectedNeighbourhood.getAddress());
        } else {
            locationText.setText(R.string.feed_filter_anywhere);
        }
    }

    /**
     * For example, "1.5" gives 1.5, while "abc" or null gives 0.0.
     */
    private static double parse(String number) {
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException | NullPointerException e) {
            return 0.0;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes without posting anything, so the listing keeps the filter it had.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
