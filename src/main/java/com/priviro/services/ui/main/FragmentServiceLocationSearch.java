/*
 * Lets the user search for an address with Places autocomplete, limited to address-type results in
 * AppSettings.country, and returns the chosen place to the calling activity. Typing runs the
 * adapter's filter once a connected client is available. Tapping a result fetches the place by ID.
 * Its ID, description, address lines and coordinates are packed into the result intent, and the
 * activity finishes with RESULT_OK. Arguments set the screen title and whether the base
 * description is shown. The client is borrowed from the shared AppSettings helper.
 */
package com.priviro.services.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.adapter.AddressesAdapter;
import com.priviro.services.util.ItemClickSupport;
import com.priviro.services.util.Utility;
import com.priviro.services.view.SimpleDividerItemDecoration;

public class FragmentServiceLocationSearch extends Fragment {
    /**
     * Taken from the global helper only when it reports connected, so it stays null until then.
     * Both the text watcher and the result tap read it.
     */
    private GoogleApiClient mGoogleApiClient;
    RecyclerView searchResultsRecyclerView;
    LinearLayoutManager linearLayoutManager;
    EditText search;
    AddressesAdapter adapter;
    String title;
    TextView gpsDesc, base_desc;
    View root;
    double lat,lng;
    boolean isConsumer, isIntro, hasName, hasFloor, showBaseDesc;

    /**
     * onCreateView reads these arguments: title (a non-empty value replaces the default screen
     * title), showBaseDesc, and the flags isConsumer, isIntro, hasName and hasFloor. A missing
     * boolean reads as false.
     */
    public static FragmentServiceLocationSearch create(Bundle args) {
        FragmentServiceLocationSearch fragment = new FragmentServiceLocationSearch();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        // Tries to pick up a connected client before the watcher is attached. If there is none
        // yet, the watcher retries on each keystroke.
        getGoogleApiClient();
        title = getString(R.string.frame_title_location_search);
        getActivity().setTitle(title);

        root = inflater.inflate(R.layout.frame_service_location_search, container, false);
        base_desc = (TextView) root.findViewById(R.id.base_desc);
        gpsDesc = (TextView) root.findViewById(R.id.gps_desc);
        search = (EditText) root.findViewById(R.id.edt_location_search);

        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text with a connected client runs the adapter's filter, which fills
                // the list asynchronously. Emptied text with a connected client matches neither
                // branch, so nothing is filtered and the list is left as it was.
                if (!s.toString().equals("") && mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    adapter.getFilter().filter(s.toString());
                } else if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
                    getGoogleApiClient();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        setupRecyclerView();

        Bundle args = getArguments();

        if(args != null){
            isConsumer = args.getBoolean("isConsumer");
            isIntro = args.getBoolean("isIntro");
            hasName = args.getBoolean("hasName");
            hasFloor = args.getBoolean("hasFloor");
            // The default argument keeps the resource title when the key is absent, so chooseDesc
            // below still has a title to append.
            title = args.getString("title", title);

            if(!Utility.isEmpty(title)) {
                getActivity().setTitle(title);
            }

            showBaseDesc = args.getBoolean("showBaseDesc");
        }

        TextView chooseDesc = (TextView) root.findViewById(R.id.choose_desc);
        // The prompt is the address_choose string followed directly by the title, with no
        // separator added here.
        chooseDesc.setText(getString(R.string.address_choose) + title);

        if(showBaseDesc){
            base_desc.setText(R.string.service_address_housecall_desc);
            base_desc.setVisibility(View.VISIBLE);
        }else{
            base_desc.setVisibility(View.GONE);
        }

        return root;
    }

    //region Init
    private void getGoogleApiClient() {
        if (AppSettings.getGoogleApiHelper().isConnected()) {
            mGoogleApiClient = AppSettings.getGoogleApiHelper().getGoogleApiClient();
        }
    }

    private void setupRecyclerView(){
        AutocompleteFilter autocompleteFilter = new AutocompleteFilter.Builder()
                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_ADDRESS)
                .setCountry(AppSettings.country)
                .build();
        // The adapter takes the helper's client directly rather than mGoogleApiClient, so it is
        // built even before a connection is confirmed.
        adapter = new AddressesAdapter(getActivity(), AppSettings.getGoogleApiHelper().getGoogleApiClient(), null, autocompleteFilter);
        searchResultsRecyclerView = (RecyclerView) root.findViewById(R.id.rcv_location_search);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        searchResultsRecyclerView.setLayoutManager(linearLayoutManager);
        searchResultsRecyclerView.setAdapter(adapter);
        searchResultsRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));

        ItemClickSupport.addTo(searchResultsRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                final AddressesAdapter.PlaceAutocomplete item = adapter.getItem(position);
                final String description = item.description.toString();
                final String placeId = String.valueOf(item.placeId);
                Log.i("TAG", "Autocomplete item selected: " + item.description);

                // Looks up full place details by ID. The callback runs later, and the buffer is
                // released after either branch.
                PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                        .getPlaceById(mGoogleApiClient, placeId);
                placeResult.setResultCallback(new ResultCallback<PlaceBuffer>() {
                    @Override
                    public void onResult(@NonNull PlaceBuffer places) {
                        // Exactly one place is expected. Zero or several show a generic error
                        // toast and leave the screen open.
                        if (places.getCount() == 1) {
                            gotoNext(places.get(0), description);
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.unknown_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                        places.release();
                    }
                });
            }
        });

    }
    //endregion

    //region Events
    public void gotoNext(Place place, String description) {
        String fullAddress = place.getAddress().toString();
        LatLng latLng = place.getLatLng();

        Bundle bundle = new Bundle();
        bundle.putString("id", place.getId());
        bundle.putString("description", description);

        // Addresses longer than 80 characters are split across two lines
        if (fullAddress.length() <= 80) {
            bundle.putString("address1", fullAddress);
        } else {
            // Example: a 95-character address puts characters 0–79 in address1 and the last 15 in
            // address2. An address of exactly 80 characters stays whole in address1, and no
            // address2 key is written.
            String address1 = fullAddress.substring(0, 80);
            String address2 = fullAddress.substring(80);

            bundle.putString("address1", address1);
            bundle.putString("address2", address2);
        }
        bundle.putDouble("latitude", latLng.latitude);
        bundle.putDouble("longitude", latLng.longitude);

        // The bundle goes back to the starting activity as RESULT_OK extras, and finish closes the
        // search screen.
        Intent intent = new Intent();
        intent.putExtras(bundle);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
    //endregion

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_save) {
            // The save action is consumed without doing anything here. Other items go to the
            // default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
