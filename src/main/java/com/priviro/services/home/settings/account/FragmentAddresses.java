/*
 * Shows the saved addresses of the current consumer, the current professional or a given customer,
 * loads them from the REST API, and lets the user add or edit them through WelcomeActivity.
 * getBundle reads the arguments to pick the owner id and the mode (intro or booking), and
 * onCreateView then builds the swipe refresh and the list and starts the first load. Results from
 * the address screen arrive in onActivityResult, which creates or edits through the API. On
 * success the list reloads either directly or through a sticky LoadAddressEvent, which is received
 * while the fragment is registered on EventBus between onStart and onStop. The one list field
 * backs the adapter, the choice of menu and the UpdateServiceLocationEvent posted to other
 * subscribers.
 */
package com.priviro.services.home.settings.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.adapter.UserAddressAdapter;
import com.priviro.services.event.BookingAddressCreatedEvent;
import com.priviro.services.event.EmptyServiceLocationEvent;
import com.priviro.services.event.LoadAddressEvent;
import com.priviro.services.event.RefreshServiceLocationEvent;
import com.priviro.services.event.UpdateServiceLocationEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Address;
import com.priviro.services.model.ErrorObject;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

import static android.support.v4.app.ActivityCompat.invalidateOptionsMenu;
import static com.priviro.services.util.Utility.displayErrors;
import static com.priviro.services.util.Utility.isEmpty;

/**
 * FragmentAddresses
 * This fragment shows (and offers edition) of the selected user's addresses
 */
public class FragmentAddresses extends Fragment {

  public static final int TYPE_ACCOUNT = 232;
  Bundle bundle;
  SwipeRefreshLayout swipeRefreshLayout;
  /**
   * True while a reload started by pull-to-refresh or by LoadAddressEvent is running.
   * loadAddresses reads it to keep the progress bar hidden so only the swipe spinner shows, and
   * both network callbacks set it back to false.
   */
  boolean isRefreshing;
  RecyclerView addressesRecyclerView;
  LinearLayoutManager linearLayoutManager;
  ProgressBar progress;
  View root;
  /**
   * The same instance is handed to the adapter, so reloads clear and refill it in place rather
   * than replacing it.
   */
  ArrayList<Address> list;
  UserAddressAdapter adapter;
  /**
   * getBundle sets at most one of isConsumer and isCustomer; when both are false the code takes
   * the professional path everywhere.
   */
  boolean isConsumer;
  boolean isCustomer;
  /**
   * In booking mode, outcomes such as a created address, an error or a cancelled address screen
   * finish the host activity with a result instead of staying on the list.
   */
  boolean fromBooking;
  /**
   * In intro mode a tapped address is returned to the calling activity.
   */
  boolean isIntro;
  String customerId;
  String professionalId;
  String userId;
  /**
   * Request code used by goToMaps and matched in onActivityResult.
   */
  public static final int ADD_ADDRESS = 1;
  private boolean isPaused;

  @Override
  public void onStart() {
    // EventBus delivers sticky events on registration, so a sticky LoadAddressEvent posted while
    // this fragment was stopped is received once it starts again.
    EventBus.getDefault().register(this);
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

  @Override public void onPause() {
    super.onPause();
    isPaused = true;
  }

  @Override public void onResume() {
    if (!isIntro && !fromBooking) {
      if (isConsumer) {

      } else if (isCustomer) {

      }
    }
    super.onResume();
    isPaused = false;
  }

  @Subscribe public void receiveEmptyServiceLocationEvent(EmptyServiceLocationEvent ev) {
    if (!isEmpty(ev)) {
      // Rebuilds the options menu so onCreateOptionsMenu re-checks whether the add button should
      // show.
      refreshMenuButton();
    }
  }

  @Subscribe(sticky = true) public void receiveLoadAddressEvent(LoadAddressEvent ev) {
    if (!isEmpty(ev)) {
      // Removing the sticky event before reloading stops it from being delivered again at the next
      // registration, which would trigger a second reload.
      EventBus.getDefault().removeStickyEvent(LoadAddressEvent.class);
      swipeRefreshLayout.setRefreshing(true);
      // Marks the reload as a refresh so loadAddresses hides the progress bar while the swipe
      // spinner is shown.
      isRefreshing = true;
      loadAddresses(true);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    setHasOptionsMenu(true);
    getActivity().setTitle(R.string.fragment_addresses);
    root = inflater.inflate(R.layout.fragment_addresses, container, false);

    progress = (ProgressBar) root.findViewById(R.id.pgb_addresses);
    // getBundle must run before setupRecyclerView, which passes professionalId to the adapter, and
    // before loadAddresses, which sends the owner ids.
    getBundle();
    // The list is only created when null, so a recreated view keeps the existing list object.
    if (list == null) list = new ArrayList<>();
    setupSwipeRefresh();
    setupRecyclerView();
    loadAddresses(true);

    return root;
  }

  private void refreshMenuButton() {
    invalidateOptionsMenu(getActivity());
  }

  private void getBundle() {

    bundle = getArguments();
    if (!isEmpty(bundle)) {

      // Because of the else-if, is_customer is ignored whenever an isConsumer key exists. For
      // example, arguments {isConsumer:false, is_customer:true} leave both flags false, so the
      // professional id is used.
      if (bundle.containsKey("isConsumer")) {
        isConsumer = bundle.getBoolean("isConsumer");
      } else if (bundle.containsKey("is_customer")) {
        isCustomer = bundle.getBoolean("is_customer");
      }
      if (bundle.containsKey("from_booking")) fromBooking = bundle.getBoolean("from_booking");
      if (bundle.containsKey("isIntro")) isIntro = bundle.getBoolean("isIntro");
    }

    // Exactly one of userId, customerId and professionalId is assigned here; the other two stay
    // null and are passed that way to getUserAddresses.
    if (isConsumer) {
      userId = AppSettings.getCurrentUserId();
    } else if (isCustomer) {
      if (bundle.containsKey("customer_id")) {
        customerId = bundle.getString("customer_id", "");
      }
    } else {
      professionalId = AppSettings.getCurrentProUserId();
    }

    // Overrides the title that onCreateView set just before.
    if (isIntro) getActivity().setTitle(getString(R.string.title_select_address));
  }

  private void setupSwipeRefresh() {

    swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.srl_addresses);
    swipeRefreshLayout.setColorSchemeResources(R.color.pink500);

    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

      @Override public void onRefresh() {

        isRefreshing = true;
        // A pull always clears the list and reloads it from the server.
        loadAddresses(true);
      }
    });
  }

  private void setupRecyclerView() {

    addressesRecyclerView = (RecyclerView) root.findViewById(R.id.rcv_addresses);
    linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    adapter = new UserAddressAdapter(getActivity(), list);
    adapter.setProId(professionalId);
    addressesRecyclerView.setAdapter(adapter);
    addressesRecyclerView.setLayoutManager(linearLayoutManager);

    ItemClickSupport.addTo(addressesRecyclerView)
        .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
          @Override
          public void onItemClicked(RecyclerView recyclerView, int position, View v) {

            // Taps do nothing outside intro mode.
            if (isIntro) {
              // this is the intro activity, return address object the intro activity

              Address address = list.get(position);
              Intent i = new Intent();
              // The caller receives the selected address id as locationId together with the
              // address fields, under the same keys that onActivityResult reads back from the
              // address screen.
              i.putExtra("locationId", address.id);
              i.putExtra("name", address.name);
              i.putExtra("country", address.country);
              i.putExtra("address1", address.address);
              i.putExtra("address2", address.address2);
              i.putExtra("city", address.city);
              i.putExtra("state", address.state);
              i.putExtra("postal_code", address.postal);
              i.putExtra("latitude", address.latitude);
              i.putExtra("longitude", address.longitude);
              getActivity().setResult(Activity.RESULT_OK, i);
              getActivity().finish();
            }
          }
        });
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // There are three cases. An OK result from the address screen edits or creates, depending on
    // the edit extra. Any other result for ADD_ADDRESS cancels and finishes the activity only in
    // booking mode. Any other request code goes to the superclass.
    if (requestCode == ADD_ADDRESS && resultCode == Activity.RESULT_OK) {

      Bundle bundle = data.getExtras();
      String name = bundle.getString("name");
      String country = bundle.getString("country");
      String address1 = bundle.getString("address1");
      String address2 = bundle.getString("address2");
      String city = bundle.getString("city");
      String state = bundle.getString("state");
      String postalCode = bundle.getString("postal_code");
      double lat = bundle.getDouble("latitude");
      double lng = bundle.getDouble("longitude");
      String notes = bundle.getString("notes");
      String neighbourhoodId = bundle.getString("neighbourhood_id");

      boolean edit = false;
      if (bundle.containsKey("edit")) {
        edit = bundle.getBoolean("edit");
      }

      if (edit) {

        // If address_id is missing the id stays empty, and editAddress then returns without
        // sending anything.
        String addressId = "";
        if (bundle.containsKey("address_id")) {
          addressId = bundle.getString("address_id");
        }
        editAddress(addressId, name, country, address1, address2, city, state, postalCode,
            lat, lng, notes, neighbourhoodId);
      } else {
        // save new address
        createAddress(name, country, address1, address2, city, state, postalCode,
            lat, lng, notes, neighbourhoodId);
      }
    } else if (requestCode == ADD_ADDRESS) {
      if (fromBooking) {
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Returns early when the id is empty or either coordinate equals exactly 0.0. Otherwise it
   * fetches a token and sends the edit. Only a successful response has a visible effect: a toast
   * plus two sticky events, where LoadAddressEvent makes receiveLoadAddressEvent reload this list.
   */
  private void editAddress(final String addressId, final String name, final String country, final String address1,
                           final String address2, final String city, final String state, final String postalCode,
                           final double lat, final double lng, final String notes, final String neighbourhoodId) {

    if (isEmpty(addressId) || lat == 0.0 || lng == 0.0) return;

    AppSettings.getAccessToken(new GetTokenCallback() {
      @Override
      public void success(String accessToken) {

        // The owner type is 1 for a consumer, 3 for a customer and 2 for a professional, and the
        // id comes from the same branch. Consumer and professional ids are re-read from
        // AppSettings when sending, not taken from the fields.
        final int objType;
        if (isConsumer) objType = 1;
        else if (isCustomer) objType = 3;
        else objType = 2;
        String id;
        if (isConsumer) id = AppSettings.getCurrentUserId();
        else if (isCustomer) id = customerId;
        else id = AppSettings.getCurrentProUserId();

        RestClient.get().editAddress(addressId, accessToken, objType, id, name, country, address1,
            address2, city, state, postalCode, lat, lng, notes, neighbourhoodId)
            .enqueue(new Callback<ResponseWrapper<Address>>() {

              @Override
              public void onResponse(Call<ResponseWrapper<Address>> call, Response<ResponseWrapper<Address>> response) {

                if (!isEmpty(response)) {
                  if (response.isSuccessful()) {

                    Toast.makeText(getContext(), "Address updated", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().postSticky(new LoadAddressEvent());
                    EventBus.getDefault().postSticky(new RefreshServiceLocationEvent());
                  }
                }
              }

              @Override public void onFailure(Call<ResponseWrapper<Address>> call, Throwable t) {
                Toast.makeText(getContext(), "Try again later", Toast.LENGTH_SHORT).show();
              }
            });
      }

      @Override public void failure(String msg) {
        Toast.makeText(getContext(), "Try again later", Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Uses the same coordinate guard as editAddress, without the id check. On success outside
   * booking it reloads the list directly; inside booking it hands the new address on through a
   * sticky event and finishes with RESULT_OK.
   */
  private void createAddress(final String name, final String country,
                             final String address1, final String address2,
                             final String city, final String state,
                             final String postalCode, final double lat,
                             final double lng, final String notes, final String neighbourhoodId) {

    if (lat == 0.0 || lng == 0.0) return;

    AppSettings.getAccessToken(new GetTokenCallback() {
      @Override public void success(String accessToken) {

        final int objType;
        if (isConsumer) objType = 1;
        else if (isCustomer) objType = 3;
        else objType = 2;
        String id;
        if (isConsumer) id = AppSettings.getCurrentUserId();
        else if (isCustomer) id = customerId;
        else id = AppSettings.getCurrentProUserId();

        RestClient.get().createAddress(accessToken, objType, id, name, country, address1,
            address2, city, state, postalCode, lat, lng, notes, neighbourhoodId)
            .enqueue(new Callback<ResponseWrapper<Address>>() {
              @Override
              public void onResponse(Call<ResponseWrapper<Address>> call, Response<ResponseWrapper<Address>> response) {

                if (!isEmpty(response)) {
                  if (response.isSuccessful() && !isEmpty(response.body())) {

                    Address address = response.body().getData();
                    // A response without an address id ends silently, with no reload and no
                    // finish.
                    if (!isEmpty(address) && !isEmpty(address.id)) {

                      if (!fromBooking) {
                        loadAddresses(true);
                      } else {
                        // For a customer in booking mode, the address name is replaced by the
                        // client_address string before it is handed to the booking screen.
                        if (isCustomer) address.name = getString(R.string.client_address);
                        EventBus.getDefault().postSticky(new BookingAddressCreatedEvent(address));
                        finishActivityReturnToBooking(true, null);
                      }
                    }
                  } else {

                    // In booking mode the error text from displayErrors is returned to the caller
                    // under error_message.
                    ErrorObject errorObject = displayErrors(getActivity(), response, !fromBooking);
                    String errormsg = errorObject.errorString;
                    if (fromBooking) finishActivityReturnToBooking(false, errormsg);
                  }
                } else {
                  if (fromBooking) finishActivityReturnToBooking(false, null);
                  else displayErrors(getActivity(), null, true);
                }
              }

              @Override
              public void onFailure(Call<ResponseWrapper<Address>> call, Throwable t) {
                if (!isEmpty(t)) t.printStackTrace();
                if (fromBooking) finishActivityReturnToBooking(false, null);
                else displayErrors(getActivity(), null, t, true);
              }
            });
      }

      // A failure to get a token shows an error in every mode and does not finish the activity,
      // even in booking mode.
      @Override public void failure(String msg) {
        Throwable throwable = new Throwable(msg);
        displayErrors(getActivity(), null, throwable, true);
      }
    });
  }

  /**
   * A null or empty errorMsg leaves error_message out of the result. The success flag selects
   * RESULT_OK, otherwise RESULT_CANCELED.
   */
  private void finishActivityReturnToBooking(boolean success, String errorMsg) {
    Intent data = new Intent();
    if (!isEmpty(errorMsg)) data.putExtra("error_message", errorMsg);
    getActivity().setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    getActivity().finish();
  }

  /**
   * With toClear the list is emptied and the adapter notified before the request, so old entries
   * disappear at once; without it, the server result is appended to what is already shown. Every
   * call shown here passes true.
   */
  public void loadAddresses(boolean toClear) {

    if (toClear) {
      list.clear();
      adapter.notifyDataSetChanged();
    }
    AppSettings.getAccessToken(new GetTokenCallback() {
      @Override
      public void success(String accessToken) {

        // The progress bar is only shown for loads not started by a swipe or by LoadAddressEvent.
        if (!isRefreshing) progress.setVisibility(View.VISIBLE);
        else progress.setVisibility(View.GONE);

        RestClient.get().getUserAddresses(accessToken, userId, professionalId, customerId)
            .enqueue(new Callback<ResponseWrapper<List<Address>>>() {
              @Override
              public void onResponse(Call<ResponseWrapper<List<Address>>> call, Response<ResponseWrapper<List<Address>>> response) {

                // Refresh state is reset before the response is checked, so the spinner and
                // progress bar stop on every outcome.
                isRefreshing = false;
                swipeRefreshLayout.setRefreshing(false);
                progress.setVisibility(View.GONE);
                if (!isEmpty(response) && !isEmpty(response.body())) {
                  if (response.isSuccessful()) {

                    List<Address> addresses = response.body().getData();
                    if (!isEmpty(addresses)) {
                      list.addAll(addresses);
                      adapter.notifyDataSetChanged();
                      // Other subscribers get the current list through a sticky event. The menu is
                      // rebuilt because the list size decides whether the add button shows.
                      EventBus.getDefault().postSticky(new UpdateServiceLocationEvent(list));
                      refreshMenuButton();
                    } else {
                      // In booking mode an empty address list opens the address screen straight
                      // away so the user can add one.
                      if (fromBooking) goToMaps();
                    }
                  } else {
                    displayErrors(getActivity(), response, true);
                  }
                } else {

                  // unexpected response
                  displayErrors(getActivity(), null, true);
                }
              }

              @Override
              public void onFailure(Call<ResponseWrapper<List<Address>>> call, Throwable t) {

                isRefreshing = false;
                swipeRefreshLayout.setRefreshing(false);
                progress.setVisibility(View.GONE);
                if (!isEmpty(t)) t.printStackTrace();
                displayErrors(getActivity(), null, t, false);
              }
            });
      }

      @Override public void failure(String msg) {
        Throwable throwable = new Throwable(msg);
        displayErrors(getActivity(), null, throwable, true);
      }
    });
  }

  /**
   * The bundle should carry the keys read in getBundle: isConsumer or is_customer, customer_id,
   * from_booking and isIntro.
   */
  public static Fragment create(Bundle bundle) {
    FragmentAddresses fragmentAddresses = new FragmentAddresses();
    fragmentAddresses.setArguments(bundle);
    return fragmentAddresses;
  }


  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Consumers and customers always get the add button; a professional gets it only while the
    // list is empty. For example, a professional with one saved address sees no add button.
    if (isConsumer || isCustomer || list.size() < 1)
      inflater.inflate(R.menu.menu_professional_add, menu);

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    boolean result;
    if (id == R.id.action_add) {
      goToMaps();
      result = true;
    } else if (id == android.R.id.home) {
      // Publishes the current list and sets RESULT_OK before finishing, so the caller sees the
      // list when it resumes.
      setServiceLocation();
      getActivity().finish();
      result = super.onOptionsItemSelected(item);
    } else {
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  private void goToMaps() {
    Timber.d("Going to maps");
    if (!isEmpty(getActivity())) {
      Intent intent = new Intent(getActivity(), WelcomeActivity.class);
      intent.putExtra("type", 25);

      // hasName is only added when the arguments lack that key: false for customers, true
      // otherwise. When the fragment has no arguments, the extra is not added at all.
      if (!isEmpty(bundle) && !bundle.containsKey("hasName")) {
        intent.putExtra("hasName", isCustomer ? false : true);
      }

      // The owner flags and intro flag are passed on so the address screen returns to this
      // fragment with the same mode.
      intent.putExtra("hasFloor", false);
      intent.putExtra("isConsumer", isConsumer);
      intent.putExtra("is_customer", isCustomer);
      intent.putExtra("isIntro", isIntro);
      startActivityForResult(intent, ADD_ADDRESS);
    }
  }

  private void setServiceLocation() {
    EventBus.getDefault().postSticky(new UpdateServiceLocationEvent(list));
    // The result is set here but the activity is finished by the caller, onOptionsItemSelected.
    getActivity().setResult(Activity.RESULT_OK);
  }

  // Getter methods

  public ArrayList<Address> getList() {
    // Returns the live list backing the adapter, so any change made by the caller also changes
    // what the adapter shows.
    return list;
  }
}
