/*
 * Shows a form for entering or editing a service location address, filled in from the fragment
 * arguments, and hands the edited address back to the hosting activity as its result. onCreateView
 * binds the views and reads the arguments to decide which optional fields appear. It also wires a
 * postal-code watcher and the next button. The postal code drives getNeighbourhood, which gets an
 * access token, asks RestClient for neighbourhoods, and fills two parallel lists plus the spinner;
 * the next button later maps the spinner position back into those lists. The options menu can
 * delete the address through deleteAddress and post EventBus events before the activity closes.
 */
package com.priviro.services.ui.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.adapter.NeighbourhoodSpinnerAdapter;
import com.priviro.services.event.EmptyServiceLocationEvent;
import com.priviro.services.event.LoadAddressEvent;
import com.priviro.services.event.RefreshServiceLocationEvent;
import com.priviro.services.model.Address;
import com.priviro.services.model.Neighbourhoods;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class FragmentServiceLocationAddress extends Fragment {

    /**
     * Uses the given bundle unchanged as the arguments, so the caller must supply every key
     * onCreateView reads, such as "address1", "country", "latitude", "edit", "address_id" or
     * "hideNotes".
     */
    public static FragmentServiceLocationAddress create(Bundle b) {
        FragmentServiceLocationAddress frag = new FragmentServiceLocationAddress();
        frag.setArguments(b);
        return frag;
    }

    /**
     * Builds the arguments from individual values. Keys it does not set, such as "country" and
     * "hideNotes", fall back to their defaults in onCreateView. With no country, the country field
     * stays hidden and the notes box is shown.
     */
    public static FragmentServiceLocationAddress create(boolean isIntro, String title, int id, String address1, String address2, String postal_code, boolean hasName, boolean hasFloor, boolean isConsumer) {
        FragmentServiceLocationAddress frag = new FragmentServiceLocationAddress();
        Bundle b = new Bundle();
        b.putBoolean("isIntro", isIntro);
        b.putString("title", title);
        b.putInt("id", id);
        b.putString("address1", address1);
        b.putString("address2", address2);
        b.putString("postal_code", postal_code);
        b.putBoolean("hasName", hasName);
        b.putBoolean("hasFloor", hasFloor);
        b.putBoolean("isConsumer", isConsumer);
        frag.setArguments(b);
        return frag;
    }

    EditText address1;
    EditText address2;
    EditText floor;
    EditText other;
    EditText postal;
    EditText country;
    EditText name;
    EditText unit;
    Button next;
    LinearLayout floorLayout;
    LinearLayout addressBox;

    Spinner spinner;
    ProgressBar progress;
    String title;

    TextView address;
    TextView place_name_desc;
    TextView place_name_hint;
    TextView countryHint;

    /**
     * Raw values taken from the arguments. They seed the form fields but are not read again when
     * the result is built.
     */
    String getAddress1;
    String getAddress2;
    String getCity;
    String getState;
    String getPostal;
    String getCountry;
    /**
     * Read from the "_id" argument and returned unchanged as the "id" extra.
     */
    String id;
    String postalCode;
    String countryCode;
    /**
     * Id of an existing address. It is passed to deleteAddress from the delete menu item and
     * copied back into the result bundle when not empty.
     */
    String addressId;

    View otherBox;

    boolean isIntro;
    boolean isLoading;
    double longitude;
    double latitude;
    boolean isEditing;
    boolean isConsumer;
    boolean hasName;
    boolean hasFloor;
    boolean hideNotes;

    /**
     * Parallel to neighbourhoodNamesList: index n in both refers to the same neighbourhood. The
     * spinner shows the names, and its selected position indexes this list.
     */
    List<Neighbourhoods> list;
    List<String> neighbourhoodNamesList;

    /**
     * Country value compared against the country argument to choose the postal hint.
     */
    private static final String SINGAPORE = "SG";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isLoading = false;
        // Required so that onCreateOptionsMenu is called and the delete and save items appear.
        setHasOptionsMenu(true);

        // Status bar colouring exists only from Lollipop on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isAdded()) {
            int color = ContextCompat.getColor(getActivity(), R.color.primaryPinkDark);
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(color);
        }

        title = getString(R.string.frame_title_service_location);
        getActivity().setTitle(title);

        // Must run before getNeighbourhood, which clears and fills these lists and can be called
        // further down in this method.
        initVariables();

        View v = inflater.inflate(R.layout.frame_service_location_address, container, false);
        progress = (ProgressBar) v.findViewById(R.id.progress);
        addressBox = (LinearLayout) v.findViewById(R.id.address_box);
        address = (TextView) v.findViewById(R.id.address);

        floorLayout = (LinearLayout) v.findViewById(R.id.ll_optional_floor);
        address1 = (EditText) v.findViewById(R.id.edit_address1);
        address2 = (EditText) v.findViewById(R.id.edit_address2);
        postal = (EditText) v.findViewById(R.id.edit_postal);
        spinner = (Spinner) v.findViewById(R.id.spinner);

        countryHint = (TextView) v.findViewById(R.id.textv_country);
        country = (EditText) v.findViewById(R.id.edit_country);
        place_name_desc = (TextView) v.findViewById(R.id.place_name_desc);
        place_name_hint = (TextView) v.findViewById(R.id.place_name_hint);
        name = (EditText) v.findViewById(R.id.place_name);
        floor = (EditText) v.findViewById(R.id.floor);
        unit = (EditText)v.findViewById(R.id.unit);
        otherBox = v.findViewById(R.id.otherBox);

        other = (EditText) v.findViewById(R.id.other);
        // The notes box starts hidden and is only shown below when arguments exist and hideNotes
        // is false.
        otherBox.setVisibility(View.GONE);
        addressBox.setVisibility(View.VISIBLE);

        Bundle b = getArguments();
        if (b != null) {

            isConsumer = b.getBoolean("isConsumer");
            hasName = b.getBoolean("hasName");
            hasFloor = b.getBoolean("hasFloor");
            hideNotes = b.getBoolean("hideNotes");

            // The default title from resources is kept when the argument has no "title" key.
            title = b.getString("title", title);

            if (hasName) {
                name.setVisibility(View.VISIBLE);
                place_name_hint.setVisibility(View.VISIBLE);
                place_name_desc.setVisibility(View.VISIBLE);

                if (isConsumer) {
                    place_name_desc.setText(R.string.address_place_name_consumer_desc);
                    place_name_hint.setText(R.string.address_place_consumer_name);
                    // For consumers the place name is prefilled from the stored first name. For
                    // example, a first name of Ann gives "Ann's Home".
                    name.setText(AppSettings.firstName + "'s Home");
                    AppSettings.suppressKeyboard(getActivity());
                }
            } else {
                name.setVisibility(View.GONE);
                place_name_hint.setVisibility(View.GONE);
                place_name_desc.setVisibility(View.GONE);
            }

            if (hasFloor) {
                floor.setVisibility(View.VISIBLE);
                unit.setVisibility(View.VISIBLE);
            } else {
                // The whole optional floor row is hidden too, so no empty row is left behind.
                floorLayout.setVisibility(View.GONE);
                floor.setVisibility(View.GONE);
                unit.setVisibility(View.GONE);
            }

            if (hideNotes) {
                otherBox.setVisibility(View.GONE);
            } else {
                otherBox.setVisibility(View.VISIBLE);
            }

            isIntro = b.getBoolean("isIntro");
            if (!Utility.isEmpty(title)) {
                getActivity().setTitle(title);
            }

            id = b.getString("_id");

            if (b.containsKey("address1")) {
                getAddress1 = b.getString("address1");

                // Only the part before the first comma goes into the first address line
                String toSplit = getAddress1.trim().split(",")[0];

                // If the address begins with a comma, for example ",Block 5", the first piece is
                // empty. The whole string is then used instead of a blank line.
                if (Utility.isEmpty(toSplit)) {
                    toSplit = getAddress1;
                }

                address1.setText(toSplit);
            }

            if (b.containsKey("address2")) {
                getAddress2 = b.getString("address2");
                address2.setText(getAddress2);
            }

            // Coordinates, city and state default to 0 and empty strings when absent. They stay in
            // the arguments bundle that is returned as the result.
            latitude = b.getDouble("latitude", 0.00f);
            longitude = b.getDouble("longitude", 0.00f);
            getCity = b.getString("city", "");
            getState = b.getString("state", "");
            getPostal = b.getString("postal_code", "");

            postal.setText(getPostal);

            getCountry = b.getString("country", "");
            addressId = b.getString("address_id");

            country.setText(getCountry);

            // With no country the country field and its label are hidden, and the country sent to
            // the neighbourhood lookup is empty.
            if (Utility.isEmpty(getCountry)) {
                countryHint.setVisibility(View.GONE);
                country.setVisibility(View.GONE);
            } else if (getCountry.equals(SINGAPORE)) {
                postal.setHint(R.string.postal_hint);
            }

            // A postal code that is already known triggers the lookup right away, so the spinner
            // is filled without any typing.
            if (!Utility.isEmpty(getPostal)) {
                getNeighbourhood();
            }

            if (b.containsKey("edit") && b.getBoolean("edit")) {
                isEditing = true;
            }


            // The watcher is attached after postal.setText above, so filling in the initial value
            // does not fire it a second time.
            postal.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // get neighbourhood from the API
                    if (charSequence.length() == 6) {
                        getNeighbourhood();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            next = (Button) v.findViewById(R.id.next);
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Checks run in order: place name (only when it is shown), first address line,
                    // then a selected neighbourhood. The first one that fails shows its toast and
                    // the rest are skipped.
                    if (name.getText().toString().trim().length() == 0 && hasName) {
                        Toast.makeText(getActivity(), R.string.error_missing_place_name, Toast.LENGTH_SHORT).show();
                    } else if (address1.getText().toString().trim().length() == 0) {
                        Toast.makeText(getActivity(), R.string.error_missing_address, Toast.LENGTH_SHORT).show();
                    } else if (Utility.isEmpty(spinner.getSelectedItem())) {
                        Toast.makeText(getActivity(), R.string.error_missing_neighbourhood, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Intent i = new Intent();
                        i.putExtra("id", id);
                        i.putExtra("name", name.getText().toString().trim());

                        String floor1 = floor.getText().toString().trim();
                        String unit1 = unit.getText().toString().trim();

                        // Floor and unit are only sent as a pair. If either is blank, neither
                        // extra is added.
                        if (!Utility.isEmpty(floor1) && !Utility.isEmpty(unit1)) {
                            i.putExtra("floor", floor1);
                            i.putExtra("unit", unit1);
                        }
                        i.putExtra("notes", other.getText().toString().trim());

                        String addressline1 = address1.getText().toString().trim();
                        String addressline2 = address2.getText().toString().trim();
                        String postalText = postal.getText().toString().trim();
                        String countryText = country.getText().toString().trim();

                        // The arguments bundle itself is edited and becomes the result extras.
                        // Untouched keys such as latitude, longitude and isIntro therefore go back
                        // to the caller as they came in.
                        if (!Utility.isEmpty(b)) {
                            if(b.containsKey("city")) {
                                // City and state are always removed and never put back, so the
                                // result carries neither.
                                b.remove("city");
                            }

                            if(b.containsKey("state")) {
                                b.remove("state");
                            }

                            if (b.containsKey("postal_code")) {
                                b.remove("postal_code");
                            }

                            // Each edited field replaces its old key only when not empty. An empty
                            // field leaves the key absent rather than holding an empty string.
                            if(!Utility.isEmpty(postalText)) {
                                b.putString("postal_code", postalText);
                            }

                            if(b.containsKey("country")) {
                                b.remove("country");
                            }
                            if(!Utility.isEmpty(countryText)) {
                                b.putString("country", countryText);
                            }

                            if (b.containsKey("address1")) {
                                b.remove("address1");
                            }

                            if (!Utility.isEmpty(addressline1)) {
                                b.putString("address1", addressline1);
                            }

                            if (b.containsKey("address2")) {
                                b.remove("address2");
                            }

                            if (!Utility.isEmpty(addressline2)) {
                                b.putString("address2", addressline2);
                            }

                            // Depends on list and the spinner sharing the same order. Spinner
                            // position 2 takes the id of list entry 2.
                            if (!Utility.isEmpty(list)) {
                                b.putString("neighbourhood_id", list.get(spinner.getSelectedItemPosition()).id);
                            }

                            // The edit flag is written back so the caller can tell an update from
                            // a new address.
                            if (isEditing) {
                                b.putBoolean("edit", true);
                            }

                            if(!Utility.isEmpty(addressId)) {
                                b.putString("address_id", addressId);
                            }
                        }

                        // Any extras already put on the intent under the same key are overwritten
                        // by the bundle.
                        i.putExtras(b);
                        getActivity().setResult(Activity.RESULT_OK, i);
                        getActivity().finish();
                    }
                }
            });

            // Without the floor section the button reads "add address", and consumers see the
            // location-search title.
            if (!hasFloor) {
                if (isConsumer) {
                    title = getString(R.string.frame_title_location_search);
                    getActivity().setTitle(title);
                }
                next.setText(R.string.add_address);
            }

            // The prompt label is the address_choose text followed by whichever title was chosen
            // above.
            address.setText(getString(R.string.address_choose) + title);
        }

        return v;
    }

    /**
     * The lists are created once per fragment instance and reused when the view is created again.
     * getNeighbourhood empties them before each lookup.
     */
    private void initVariables() {
        if (Utility.isEmpty(list)) {
            list = new ArrayList<>();
        }

        if (Utility.isEmpty(neighbourhoodNamesList)) {
            neighbourhoodNamesList = new ArrayList<>();
        }
    }

    /**
     * Retrieve the list of available neighbourhoods for a particular postal/zip code.
     */
    private void getNeighbourhood() {
        // Clearing first stops results from an earlier postal code from mixing with the new ones.
        list.clear();
        neighbourhoodNamesList.clear();

        postalCode = postal.getText().toString().trim();

        // Only the first two characters are sent. For example, "123456" becomes "12", "7" stays
        // "7", and an empty field gives "", which skips the request.
        postalCode = postalCode.substring(0, Math.min(2, postalCode.length()));
        countryCode = country.getText().toString().trim();
        Log.d("ZIP CODE", postalCode);

        if (!Utility.isEmpty(postalCode)) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String access_token) {
                    // The request runs asynchronously. Until it answers, the spinner keeps its
                    // previous adapter even though the lists are already empty.
                    RestClient.get().getNeighbourhood(access_token, postalCode, countryCode).enqueue(new Callback<ResponseWrapper<List<Neighbourhoods>>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<List<Neighbourhoods>>> call, Response<ResponseWrapper<List<Neighbourhoods>>> response) {
                            // An unsuccessful response or an empty body leaves the lists empty and
                            // the spinner unchanged, with no message shown.
                            if (!Utility.isEmpty(response) && response.isSuccessful()) {
                                if (!Utility.isEmpty(response.body())) {
                                    ResponseWrapper<List<Neighbourhoods>> neighbourhoods = response.body();
                                    List<Neighbourhoods> ans = neighbourhoods.getData();

                                    // Each neighbourhood is added to both lists in the same step,
                                    // which keeps their indexes aligned.
                                    for (Neighbourhoods neighbourhood : ans) {
                                        list.add(neighbourhood);
                                        neighbourhoodNamesList.add(neighbourhood.name);
                                    }

                                    // A new adapter is built from the name list each time, so the
                                    // spinner shows the current results.
                                    populateSpinner(neighbourhoodNamesList);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<List<Neighbourhoods>>> call, Throwable t) {
                            if(!Utility.isEmpty(t)) {
                                t.printStackTrace();
                            }
                            // Network failures are reported with a fixed toast. Failures to get a
                            // token, below, are only logged.
                            Toast.makeText(getContext(), "Cannot load neighbourhood", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void failure(String errors) {
                    Timber.d("Failure to get access token: " + errors);
                }
            });
        }
    }

    /**
     * Get the spinner to display the different neighbourhood names for a particular postal or zip code.
     */
    private void populateSpinner(List<String> list) {
        // The adapter is handed the names list that is filled in getNeighbourhood.
        NeighbourhoodSpinnerAdapter adapter = new NeighbourhoodSpinnerAdapter(getActivity(), R.layout.layout_spinner, list);
        spinner.setAdapter(adapter);
    }

    /**
     * Deletes the address with the given id on the server using a fresh access token. The
     * confirmation toast needs a context, so it is skipped if the fragment is no longer attached.
     */
    public void deleteAddress(final String addressId){
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String access_token) {

                RestClient.get().deleteAddress(addressId, access_token).enqueue(new Callback<ResponseWrapper<Address>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Address>> call, Response<ResponseWrapper<Address>> response) {
                        if(!Utility.isEmpty(response) && response.isSuccessful()){
                            if (getContext() != null) {
                                Toast.makeText(getContext(), "Address deleted", Toast.LENGTH_SHORT).show();
                            }
                            // Posted as a sticky event so subscribers that register after this
                            // point, for example once the activity has finished, still receive the
                            // reload request.
                            EventBus.getDefault().postSticky(new LoadAddressEvent());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Address>> call, Throwable t) {
                        if(!Utility.isEmpty(t)) {
                            t.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void failure(String errors) {
                // A token error is wrapped in a Throwable so it goes through the shared error
                // display.
                Throwable throwable = new Throwable(errors);
                Utility.displayErrors(getContext(), null, throwable, true);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the save and delete items. This only takes effect because setHasOptionsMenu(true)
        // was called in onCreateView.
        inflater.inflate(R.menu.menu_professional_delete, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Save is accepted and consumed but does nothing here.
            case R.id.action_save:
                break;
            case R.id.action_delete:
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.delete_address)
                        .setMessage(getContext().getString(R.string.delete_address_confirm))
                        .setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The delete request is only started here. The events are posted
                                // and the activity finishes at once, without waiting for the
                                // server reply.
                                deleteAddress(addressId);
                                EventBus.getDefault().post(new EmptyServiceLocationEvent());
                                EventBus.getDefault().postSticky(new RefreshServiceLocationEvent());
                                getActivity().finish();
                            }
                        }).setNegativeButton(R.string.action_cancel, null).show();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Returns true for both handled items. Other ids go to the superclass.
        return true;
    }
}
