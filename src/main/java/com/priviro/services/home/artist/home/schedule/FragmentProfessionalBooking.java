/*
 * Lets a professional either book a client appointment, edit an existing one, or block personal
 * time, all on one form whose mode is held in isPersonal. Data reaches the form from three places:
 * the fragment arguments read in getBundleData, picker screens opened in WelcomeActivity whose
 * results come back through onActivityResult, and sticky EventBus events delivered while the
 * fragment is registered between onStart and onStop. The address spinner and several methods share
 * the addresses list, which mixes the professional's own addresses, the chosen client's addresses
 * and a trailing "add new address" row with id "-1". Pressing book validates the form, then book()
 * fetches a token and posts either a working-hour block or a booking create/update request, with
 * isLoading guarding the UI while it runs.
 */
package com.priviro.services.home.artist.home.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.PriviroReactActivity;
import com.priviro.services.event.BookingAddressCreatedEvent;
import com.priviro.services.event.CalendarItemSelectedEvent;
import com.priviro.services.event.EditAppointmentEvent;
import com.priviro.services.event.FinishActivityEvent;
import com.priviro.services.event.PreloadCalendarItemEvent;
import com.priviro.services.event.SelectClientEvent;
import com.priviro.services.event.SwitchToBusinessTabEvent;
import com.priviro.services.home.artist.MainActivity;
import com.priviro.services.home.artist.home.clients.listing.FragmentProfessionalClients;
import com.priviro.services.home.artist.home.subscription.block.FragmentSubscriptionBlock;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Address;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.Client;
import com.priviro.services.model.PrepareClientCallback;
import com.priviro.services.model.ProfessionalPlan;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Service;
import com.priviro.services.model.WorkingHour;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.DatePickerFragment;
import com.priviro.services.view.TimePickerFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class FragmentProfessionalBooking extends Fragment {

    /**
     * Arguments captured in onCreateView: the presence of "isPersonal" picks the starting mode,
     * and getBundleData reads the remaining keys.
     */
    private Bundle b;
    private boolean isPersonal; //true == Personal and false == Business
    @BindView(R.id.switch_box)
    LinearLayout switch_box;
    @BindView(R.id.block_box)
    LinearLayout blockBox;
    @BindView(R.id.start_box)
    LinearLayout startBox;
    @BindView(R.id.client_box)
    LinearLayout clientBox;
    @BindView(R.id.location_box)
    LinearLayout locationBox;
    @BindView(R.id.service_box)
    LinearLayout serviceBox;
    @BindView(R.id.cost_box)
    LinearLayout costBox;
    @BindView(R.id.duration_box)
    LinearLayout  durationBox;
    @BindView(R.id.scroll) ScrollView scrollView;
    @BindView(R.id.payment_box)
    LinearLayout payment_box;
    @BindView(R.id.notes_title)
    TextView notes_title;
    @BindView(R.id.clientNameLabel)
    TextView clientNameLabel;
    @BindView(R.id.clientName)
    EditText clientName;
    @BindView(R.id.clientNumberLabel)
    TextView clientNumberLabel;
    @BindView(R.id.clientNumber)
    EditText clientNumber;

    @BindView(R.id.all_day) CheckBox allDay;
    @BindView(R.id.hour_box)
    LinearLayout hourBox;
    @BindView(R.id.day_start)
    EditText dayStart;
    @BindView(R.id.day_end)
    EditText dayEnd;
    @BindView(R.id.hour_start)
    EditText hourStart;
    @BindView(R.id.hour_end) EditText hourEnd;

    /**
     * Inflated apart from the bound layout so it can be reused as the custom view of each
     * confirmation dialog; it has to be detached from its previous parent before every setView.
     */
    private View notify_box;
    /**
     * Drives the "notify_off" parameter in book() with inverted meaning: checked sends "0",
     * unchecked sends "1".
     */
    private CheckBox notify_user;
    @BindView(R.id.startTimeLabel)
    TextView startTimeLabel;
    @BindView(R.id.start)
    EditText start;
    @BindView(R.id.service)
    EditText service;
    @BindView(R.id.clientLabel)
    TextView clientLabel;
    @BindView(R.id.client)
    EditText client;
    @BindView(R.id.clientTab)
    TextView clientTab;
    @BindView(R.id.locationBtn)
    Button addressBtn;
    @BindView(R.id.personalTab)
    TextView personalTab;

    @BindView(R.id.location)
    Spinner location;

    @BindView(R.id.notes)
    EditText notes;

    @BindView(R.id.duration)
    TextView duration;

    @BindView(R.id.cost)
    EditText cost;

    @BindView(R.id.add)
    Button add;

    @BindView(R.id.subtract)
    Button subtract;

    @BindView(R.id.book)
    Button book;
    @BindView(R.id.book_box)
    View bookBox;

    @BindView(R.id.progress)
    ProgressBar progress;

    /**
     * Appointment being edited; when non-null, book() sends an update with a PUT override instead
     * of a create. Set from EditAppointmentEvent or from the "json" argument.
     */
    private Appointment appointment;

    /**
     * Start of the booking as a "yyyy-MM-dd HH:mm:ss" string, built from the edited appointment or
     * returned by the slot picker (request 43), and sent unchanged as the "start" parameter.
     */
    private String getStart;

    /**
     * Chosen client, assigned only inside the setCustomer callbacks; while it is null,
     * isClientEmpty stops a business booking and address rows are built without client addresses.
     */
    private Client getClient;

    /**
     * Selected services; only null counts as missing in isServiceEmpty, and each id becomes one
     * service_ids[i] part of the booking request.
     */
    private List<Service> getService;

    private String address_notes;

    /**
     * Address selected in the spinner, refreshed as a side effect of isAddressEmpty just before
     * book() reads its id, notes and house-call flag.
     */
    private Address address;

    /**
     * Tracks whether the fragment is paused, set in onResume and onPause.
     */
    private boolean isPaused;
    /**
     * True from the moment book() has a token until the request answers or fails; book() does
     * nothing while it is set, and each validation stop resets it.
     */
    private boolean isLoading;

    private String addressId;

    /**
     * Empty for house calls and the address's own name otherwise, as computed in book().
     */
    private String addressName;

    /**
     * Booking length in minutes: 60 by default, replaced by the sum of service durations in
     * prepareAppointments, moved in 15-minute steps by add and subtract, and sent only when
     * creating.
     */
    private int durationMins;
    /**
     * Sum of the selected services' prices; shown as the cost hint and sent as the price when the
     * cost field is left empty.
     */
    private float serviceCost;

    /**
     * Read from the "onestepcheckout" argument; when true, book() builds neither the block request
     * nor the booking request.
     */
    private boolean isOneStepCheckout;

    /**
     * Backs the location spinner with the addresses list itself, so every change to that list must
     * be followed by notifyDataSetChanged.
     */
    private ArrayAdapter<Address> addressAdapter;

    private ArrayList<Address> addresses;
    /**
     * Position of the last real address chosen, restored when the "add new address" row is tapped
     * so the spinner never rests on that row.
     */
    private int lastAddress = 0;

    /**
     * Set false while onCreateView builds the form and true once it is done.
     */
    private boolean isReady;

    /**
     * Sticky, so a client picked while this fragment was stopped is delivered as soon as onStart
     * registers it; the event is removed only after a non-empty client has been applied.
     */
    @Subscribe(sticky = true)
    public void receiveClientSelected(SelectClientEvent event) {
        if (!Utility.isEmpty(event)) {
            if (!Utility.isEmpty(event.client)) {
                setCustomer(event.client);
                EventBus.getDefault().removeStickyEvent(event);
            }
        }
    }

    /**
     * Adds an address created on another screen: full joins address, address2 and notes with
     * newlines, the row is flagged new and house call, then selected, and the spinner replaces the
     * add button.
     */
    @Subscribe(sticky = true)
    public void receiveBookingAddressCreatedEvent(BookingAddressCreatedEvent event) {
        if (!Utility.isEmpty(event)) {
            Address address = event.address;
            if (!Utility.isEmpty(address)) {
                String full = address.address;
                if (!Utility.isEmpty(address.address2)) {
                    full += "\n" + address.address2;
                }
                address_notes = address.notes;
                if (!Utility.isEmpty(address_notes)) {
                    full += "\n" + address_notes;
                }
                address.full = full;
                if (Utility.isEmpty(address.name)) {
                    address.name = "New Address";
                }
                address.isNew = true;
                address.isHouseCall = true;
                // Inserts before the last row, which is the "add new address" row when present:
                // with 3 rows the new address goes to index 2, and with an empty list Math.max
                // keeps the index at 0.
                int index = Math.max(addresses.size() - 1, 0);
                addresses.add(index, address);
                addressAdapter.notifyDataSetChanged();
                location.setSelection(index);
                addressBtn.setVisibility(View.GONE);
                location.setVisibility(View.VISIBLE);
            }
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * Turns the form into edit mode: it fills start, services, cost, notes and duration from the
     * appointment, locks the client, cost and duration controls, puts the appointment's address
     * first, and then reloads the full client record.
     */
    @Subscribe(sticky = true)
    public void receiveEditAppointmentEvent(EditAppointmentEvent event) {
        if (!Utility.isEmpty(event)) {
            appointment = event.appointment;
            client.setOnClickListener(null);

            // Builds the start string with zero padding and shifts startMonth by one, so month 0,
            // day 5, hour 9 and minute 0 give "-01-05 09:00:00" after the year.
            getStart = appointment.startYear + "-" + String.format("%02d", appointment.startMonth + 1) +"-"+ String.format("%02d", appointment.startDay) +" "+ String.format("%02d", appointment.startHour) +":"+ String.format("%02d", appointment.startMin) +":00";
            start.setText(AppSettings.parseDateToNice(getActivity(), getStart));

            getService = appointment.services;
            boolean isFirst = true;
            String tempNames = "";
            serviceCost = 0;
            int tempDuration = 0;
            if (!Utility.isEmpty(getService)) {
                Timber.d("Service size: "+getService.size());
            }
            // Joins titles with ",\n" and sums the price and duration of each service, the same
            // way prepareAppointments does.
            for (Service s : getService) {
                if (!isFirst) {
                    tempNames += ",\n";
                } else {
                    isFirst = false;
                }
                tempNames += s.title;
                Timber.d("price: "+s.price);
                serviceCost += s.price;
                tempDuration += s.duration;
            }
            service.setText(tempNames);
            // The hint shows the summed service prices while the text shows the stored total; the
            // field is disabled so the price cannot be changed during an edit.
            cost.setHint(String.format("%.2f", serviceCost));
            cost.setText(String.format("%.2f", appointment.priceTotal));
            cost.setEnabled(false);

            notes.setText(appointment.professionalNotes);

            // Duration comes from the appointment, and the ±15 buttons are greyed out and disabled
            // because an update request sends no duration.
            durationMins = appointment.duration;
            duration.setText(durationMins+" mins");
            subtract.setTextColor(ContextCompat.getColor(getActivity(), R.color.primaryGray_tp50));
            subtract.setEnabled(false);
            add.setTextColor(ContextCompat.getColor(getActivity(), R.color.primaryGray_tp50));
            add.setEnabled(false);

            // Rebuilds the appointment's address as a spinner row named "Service Address",
            // carrying its house-call flag, and puts it at the front of the list.
            Address address = new Address();
            address.name = "Service Address";
            address.id = appointment.address.id;
            address.address = appointment.addressAddress1;
            address.address2 = appointment.addressAddress2;
            address.state = appointment.addressState;
            address.city = appointment.addressCity;
            address.country = appointment.addressCountry;
            address.postal = appointment.addressPostalCode;
            address.isHouseCall = appointment.housecall;
            address.notes = appointment.addressNotes;
            address.full = Utility.formatAddress(appointment.addressAddress1, appointment.addressAddress2, appointment.addressCity, appointment.addressState, appointment.addressPostalCode, appointment.addressCountry, appointment.addressNotes);
            addresses.add(0, address);

            // Hides the personal/business switch so the mode cannot change while editing.
            switch_box.setVisibility(View.GONE);
            getActivity().setTitle(R.string.action_edit_book);
            book.setText(R.string.action_save);

            client.setOnClickListener(null);
            client.setEnabled(false);

            loadCustomer();
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * Not sticky, so it only finishes the host activity if it is posted while this fragment is
     * registered.
     */
    @Subscribe
    public void onFinishActivityEvent(FinishActivityEvent event) {
        if (!Utility.isEmpty(event)) {
            getActivity().finish();
        }
    }

    /**
     * Sticky: opens MainActivity and finishes the host activity as soon as the event is received.
     */
    @Subscribe(sticky = true)
    public void goToBusinessTabEvent(SwitchToBusinessTabEvent event) {
        if (!Utility.isEmpty(event)) {
            Intent i = new Intent(getActivity(), MainActivity.class);
            startActivity(i);
            getActivity().finish();
        }
    }

    @OnClick(R.id.day_start)
    public void onClickDayStart() {
        // The end-day field is passed to the picker as its next field.
        showDatePickerDialog(dayStart, dayEnd);
    }

    @OnClick(R.id.day_end)
    public void onClickDayEnd() {
        showDatePickerDialog(dayEnd, null);
    }

    @OnClick(R.id.hour_start)
    public void onClickHourStart() {
        showTimePickerDialog(hourStart, null);
    }

    @OnClick(R.id.hour_end)
    public void onClickHourEnd() {
        showTimePickerDialog(hourEnd, null);
    }

    @OnClick(R.id.clientTab)
    public void onClickClientTab() {
        isPersonal = false;
        checkIsPersonal();
    }

    @OnClick(R.id.personalTab)
    public void onClickPersonalTab() {
        isPersonal = true;
        checkIsPersonal();
    }

    /**
     * Opens the slot chooser in WelcomeActivity under request 43; onActivityResult reads the
     * chosen "start" back.
     */
    @OnClick(R.id.start)
    public void onClickStart() {
        Intent i = new Intent(getActivity(), WelcomeActivity.class);
        i.putExtra("type", 43);
        i.putExtra("duration", "15");
        i.putExtra("toReturn", true);
        i.putExtra("proId", AppSettings.getCurrentProUserId());
        i.putExtra("choose", true);

        // The current start is split into calendar fields only when it parses; otherwise no date
        // extras are sent. Calendar.MONTH is zero-based, so it is passed as read.
        Date d = AppSettings.parseDate(getStart);
        if (d != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            i.putExtra("year", c.get(Calendar.YEAR));
            i.putExtra("month", c.get(Calendar.MONTH));
            i.putExtra("day", c.get(Calendar.DATE));
            i.putExtra("startH", c.get(Calendar.HOUR_OF_DAY));
            i.putExtra("startM", c.get(Calendar.MINUTE));
        }


        startActivityForResult(i, 43);
    }

    @OnClick(R.id.client)
    public void onClickClient() {
        // Opens the client picker under request 116.
        Intent i = new Intent(getActivity(), WelcomeActivity.class);
        i.putExtra("type", 116);
        i.putExtra("toReturn", true);
        startActivityForResult(i, 116);
    }

    /**
     * Opens the service picker under request 5; onActivityResult passes the returned "service"
     * JSON to prepareAppointments.
     */
    @OnClick(R.id.service)
    public void onClickService() {
        Intent i = new Intent(getActivity(), WelcomeActivity.class);
        i.putExtra("type", 5);
        i.putExtra("proId", AppSettings.getCurrentProUserId());
        i.putExtra("toReturn", true);
        if (!Utility.isEmpty(getService)) {
            try {
                // The current services are sent as a JSON string; if serialization fails the error
                // is logged and the picker opens without them.
                i.putExtra("json", Utility.getObjectMapper().writeValueAsString(getService));
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }
        startActivityForResult(i, 5);
    }

    @OnClick(R.id.add)
    public void onClickAdd() {
        // Adds 15 minutes per tap, so 60 becomes 75.
        durationMins = durationMins + 15;
        if (durationMins < 0) {
            durationMins = 0;
        }
        duration.setText(durationMins+" mins");
    }

    /**
     * Acts only while the list holds at most one row, for example just the "add new address" row;
     * the same request used by the spinner's add row opens address creation, as type 35 with no
     * client or type 36 with that client's customer_id.
     */
    @OnClick(R.id.locationBtn)
    public void onClickAddressBtn() {
        if (addresses.size() <= 1) {
            Intent i = new Intent(getActivity(), WelcomeActivity.class);
            if (Utility.isEmpty(getClient)) {
                i.putExtra("type", 35);
            } else {
                i.putExtra("type", 36);
                i.putExtra("customer_id", getClient.id);
            }
            i.putExtra("hasName", true);
            i.putExtra("from_booking", true);
            startActivityForResult(i, 36);
        }
    }

    @OnClick(R.id.subtract)
    public void onClickSubtract() {
        // Removes 15 minutes and clamps at zero, so 10 becomes 0 rather than -5.
        durationMins = durationMins - 15;
        if (durationMins < 0) {
            durationMins = 0;
        }
        duration.setText(durationMins+" mins");
    }

    /**
     * In business mode the checks run in order service, address, client, and && stops at the first
     * missing one, so only one toast shows. A confirmation dialog carrying the notify checkbox
     * then calls book() on yes. Personal mode goes straight to book().
     */
    @OnClick(R.id.book)
    public void onClickBook() {
        if (!isPersonal) {
            if (!isServiceEmpty() && !isAddressEmpty() && !isClientEmpty()) {
                final AlertDialog aDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.manual_booking_creation_tile))
                        .setMessage(getString(R.string.manual_booking_creation_message))
                        .setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                book();
                            }
                        })
                        .setNegativeButton(R.string.no_btn, null).create();
                // A view can have only one parent, so the shared checkbox view is taken out of the
                // previous dialog before being set on the new one.
                if (notify_box.getParent() != null) {
                    ((ViewGroup)notify_box.getParent()).removeView(notify_box);
                }
                aDialog.setView(notify_box);
                aDialog.show();
                // Unchecked on each showing; a listener from an earlier dialog that is still
                // attached sees false here and does nothing.
                notify_user.setChecked(false);
                notify_user.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                        if (isChecked) {
                            // Posted so the permission check runs after the check change
                            // completes; if "manual_booking_alerts" is not allowed on the plan,
                            // the upgrade screen opens and the dialog closes.
                            buttonView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(!isSubscriptionPermissionEnabled()){
                                        showSubscriptionBlock();
                                        aDialog.dismiss();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        } else {
            book();
        }
    }

    /**
     * Factory that attaches the given arguments, which onCreateView reads back through
     * getArguments.
     */
    public static FragmentProfessionalBooking create(Bundle b) {
        FragmentProfessionalBooking fragment = new FragmentProfessionalBooking();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Order matters: views are bound before anything touches them, the adapter is created before
     * the address request that fills it, and getBundleData runs after the adapter exists because
     * setCustomer edits the address list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isReady = false;
        setHasOptionsMenu(true);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getActivity().setTitle(R.string.appointment_create);
        b = getArguments();
        // Checks only that the key exists, so an argument of putBoolean("isPersonal", false) still
        // opens in personal mode.
        isPersonal = b.containsKey("isPersonal");
        View root = inflater.inflate(R.layout.frame_professional_booking, container, false);
        ButterKnife.bind(this, root);
        notify_box = inflater.inflate(R.layout.include_notify_checkbox, container, false);
        notify_user = (CheckBox) notify_box.findViewById(R.id.notify_user);
        notify_user.setChecked(false);

        allDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hourBox.setVisibility(View.GONE);
                } else {
                    hourBox.setVisibility(View.VISIBLE);
                }
            }
        });
        // Set after the listener is attached, so turning all-day on hides the hour fields.
        allDay.setChecked(true);
        checkIsPersonal();

        setupAddressAdapter();
        loadProfessionalAddresses();

        // Keeps a non-zero duration already set; otherwise it starts at 60 minutes.
        if (durationMins == 0) {
            durationMins = 60;
        }
        // The bundle may then replace this value with a service total through prepareAppointments.
        duration.setText(durationMins + " mins");

        getBundleData();

        // Payment and client name/number fields are hidden on this screen.
        payment_box.setVisibility(View.GONE);
        clientNameLabel.setVisibility(View.GONE);
        clientName.setVisibility(View.GONE);
        clientNumberLabel.setVisibility(View.GONE);
        clientNumber.setVisibility(View.GONE);

        isReady = true;
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here delivers any sticky client, address or edit events posted while the
        // fragment was stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    /**
     * "priceList" true opens the service picker at once, and "book" holds a service list in JSON.
     * The appointment "json" and "customer" arguments are read only when no client is set yet.
     */
    private void getBundleData() {
        if (b != null) {
            if (b.getBoolean("priceList", false)) {
                service.performClick();
            }
            String time = b.getString("time");
            String toBook = b.getString("book");
            if (toBook != null) {
                prepareAppointments(toBook);
            }
            isOneStepCheckout = b.getBoolean("onestepcheckout", false);
            if (getClient == null) {
                String json = b.getString("json", null);
                if (json != null) {
                    try {
                        // If parsing fails, appointment stays null and the form creates a new
                        // booking.
                        appointment = Utility.getObjectMapper().readValue(json, Appointment.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                String getCustomerJson = b.getString("customer", null);
                if (getCustomerJson != null) {
                    setCustomer(getCustomerJson);
                }
            }
        }
    }

    /**
     * Creates the address list and an adapter that shows each row as name over full text, reusing
     * row views through a ViewHolder tag; the dropdown uses the same two-line row.
     */
    private void setupAddressAdapter() {
        addresses = new ArrayList<>();
        addressAdapter = new ArrayAdapter<Address>(getActivity(), R.layout.list_item, addresses) {
            class ViewHolder {
                public TextView top;
                public TextView bottom;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View rowView = convertView;
                ViewHolder viewHolder;
                // A new row is inflated only when no recycled view is offered; otherwise the
                // cached TextViews are reused.
                if (rowView == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    viewHolder = new ViewHolder();
                    rowView = inflater.inflate(R.layout.list_item, parent, false);
                    viewHolder.top = (TextView) rowView.findViewById(android.R.id.text1);
                    viewHolder.bottom = (TextView) rowView.findViewById(android.R.id.text2);
                    rowView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder)rowView.getTag();
                }
                Address get = getItem(position);
                viewHolder.top.setText(get.name);
                viewHolder.bottom.setText(get.full);
                return rowView;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return getView(position, convertView, parent);
            }
        };
        location.setAdapter(addressAdapter);
        // Ignores selections while the list has one row or fewer. Picking the "-1" row opens
        // address creation and snaps back to lastAddress; that snap-back reselects a real row,
        // which simply records the same position again.
        location.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                if (addresses.size() > 1) {
                    if ("-1".equals(addresses.get(pos).id)) {
                        Intent i = new Intent(getActivity(), WelcomeActivity.class);
                        if (Utility.isEmpty(getClient)) {
                            i.putExtra("type", 35);
                        } else {
                            i.putExtra("type", 36);
                            i.putExtra("customer_id", getClient.id);
                        }
                        i.putExtra("hasName", true);
                        i.putExtra("from_booking", true);
                        startActivityForResult(i, 36);
                        location.setSelection(lastAddress);
                    } else {
                        lastAddress = pos;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Re-checks the "manual_booking_alerts" permission and, when it is denied, adds an upgrade
     * screen over the activity's welcome container with a back-stack entry. Its description uses
     * getClient.name, so it needs a chosen client; the confirmation dialog that leads here is
     * shown only after the client check.
     */
    private void showSubscriptionBlock() {
        ProfessionalPlan.PermissionObject permissionObject = ProfessionalPlan.isPermissionEnabled("manual_booking_alerts");
        if(!permissionObject.enabled) {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.manual_booking_alert_block_title));
            bundle.putString("desc", String.format(getString(R.string.manual_booking_alert_block_desc), getClient.name, permissionObject.permission.priceDisplay));
            bundle.putString("price", permissionObject.permission.priceDisplay);
            bundle.putString("upgrade_to", AppSettings.SPFUser.getValue("upgradable_to", ""));
            bundle.putBoolean("popBackStack", true);
            bundle.putBoolean("show_priviro_dialog", true);
            FragmentSubscriptionBlock fragment = FragmentSubscriptionBlock.create(bundle, true, permissionObject);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.rl_view_welcome_root, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Returns whether the current plan allows "manual_booking_alerts".
     */
    private boolean isSubscriptionPermissionEnabled() {
        ProfessionalPlan.PermissionObject permissionObject = ProfessionalPlan.isPermissionEnabled("manual_booking_alerts");
        return permissionObject.enabled;
    }

    /**
     * Fetches the full record of the edited appointment's customer, so it needs
     * appointment.customer set, and hands it to setCustomer. The isAdded checks stop callbacks
     * from touching views after the fragment is detached.
     */
    private void loadCustomer() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                Map<String, String> params = new VaniHashMap<>();
                params.put("access_token", accessToken);
                params.put("professional_id", AppSettings.getCurrentProUserId());
                RestClient.get().getClient(appointment.customer.id, params).enqueue(new Callback<ResponseWrapper<Client>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<Client>> call, Response<ResponseWrapper<Client>> response) {
                        if (isAdded()) {
                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    Client client = response.body().getData();
                                    if (!Utility.isEmpty(client)) {
                                        setCustomer(client);
                                    }
                                } else {
                                    Utility.displayErrors(getActivity(), response, true);
                                }
                            } else {
                                Utility.displayErrors(getActivity(), null, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<Client>> call, Throwable t) {
                        if (isAdded()) {
                            if (!Utility.isEmpty(t)) {
                                t.printStackTrace();
                            }
                            Utility.displayErrors(getActivity(), null, t, false);
                        }
                    }
                });
            }

            @Override
            public void failure(String msg) {
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, throwable, true);
            }
        });
    }

    /**
     * Gets an access token asynchronously, hides the book button behind the progress bar, and then
     * follows one of two branches: personal mode posts a working-hour block, and business mode
     * posts a booking create or update. Each error path brings the book button back and clears
     * isLoading.
     */
    private void book() {
        if (!isLoading) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(final String accessToken) {
                    isLoading = true;
                    progress.setVisibility(View.VISIBLE);
                    book.setVisibility(View.GONE);
                    Map<String, String> params = new VaniHashMap<>();
                    if (!isOneStepCheckout) {
                        if (isPersonal) {
                            // The notify view is detached here too so it is not left inside the
                            // closed dialog.
                            if (notify_box.getParent() != null) {
                                ((ViewGroup)notify_box.getParent()).removeView(notify_box);
                            }
                            String getDayStart = dayStart.getText().toString().trim();
                            String getDayEnd = dayEnd.getText().toString().trim();
                            String getHourStart = hourStart.getText().toString().trim();
                            String getHourEnd = hourEnd.getText().toString().trim();
                            // Both dates are required, and both times are required unless all-day
                            // is checked.
                            if (getDayStart.length() > 0 && getDayEnd.length() != 0) {
                                if (allDay.isChecked() || (getHourStart.length() > 0 && getHourEnd.length() != 0)) {
                                    int[] startD = AppSettings.parseDate(getActivity(), getDayStart);
                                    int[] endD = AppSettings.parseDate(getActivity(), getDayEnd);
                                    // Date arrays are year, zero-based month and day, so month
                                    // index 0 and day 7 format as "-01-07" after the four-digit
                                    // year.
                                    params.put("start_date", String.format("%04d-%02d-%02d", startD[0], startD[1]+1, startD[2]));
                                    params.put("end_date", String.format("%04d-%02d-%02d", endD[0], endD[1]+1, endD[2]));
                                    if (!allDay.isChecked()) {
                                        int[] startH = AppSettings.parseTime(getHourStart);
                                        int[] endH = AppSettings.parseTime(getHourEnd);
                                        // Time arrays are hour and minute, so {9, 5} becomes
                                        // "09:05".
                                        params.put("start_time", String.format("%02d:%02d", startH[0], startH[1]));
                                        params.put("end_time", String.format("%02d:%02d", endH[0], endH[1]));
                                    }
                                    // The block response is given type 1 and a description, and is
                                    // posted as a sticky event before the calendar screen (type
                                    // 108) starts so that screen can pick it up; the host then
                                    // returns RESULT_OK and finishes.
                                    RestClient.get().blockWorkingHours(accessToken, AppSettings.getCurrentProUserId(), params).enqueue(new Callback<ResponseWrapper<WorkingHour>>() {
                                        @Override
                                        public void onResponse(Call<ResponseWrapper<WorkingHour>> call, Response<ResponseWrapper<WorkingHour>> response) {
                                            if (isAdded()) {
                                                progress.setVisibility(View.GONE);
                                                isLoading = false;
                                                if (!Utility.isEmpty(response)) {
                                                    if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                                        WorkingHour workingHour;
                                                        workingHour = response.body().getData();

                                                        if (!Utility.isEmpty(workingHour)) {
                                                            workingHour.type = 1;
                                                            Utility.prepareBlockedWorkingHourDescription(workingHour);
                                                            Intent i = new Intent(getActivity(), WelcomeActivity.class);
                                                            i.putExtra("type", 108);
                                                            EventBus.getDefault().postSticky(new PreloadCalendarItemEvent(workingHour));
                                                            startActivity(i);
                                                            getActivity().setResult(Activity.RESULT_OK);
                                                            getActivity().finish();
                                                        }
                                                        // Returning here keeps the book button hidden on
                                                        // this path because the activity is finishing.
                                                        return;
                                                    } else {
                                                        Utility.displayErrors(getActivity(), response, true);
                                                    }
                                                } else {
                                                    Utility.displayErrors(getActivity(), null, true);
                                                }
                                                book.setVisibility(View.VISIBLE);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ResponseWrapper<WorkingHour>> call, Throwable t) {
                                            if (isAdded()) {
                                                progress.setVisibility(View.GONE);
                                                isLoading = false;
                                                if (!Utility.isEmpty(t)) {
                                                    t.printStackTrace();
                                                }
                                                book.setVisibility(View.VISIBLE);
                                                Utility.displayErrors(getActivity(), null, t, false);
                                            }
                                        }
                                    });
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.error_missing_hours), Toast.LENGTH_SHORT).show();
                                    isLoading = false;
                                    progress.setVisibility(View.GONE);
                                    book.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.error_missing_date), Toast.LENGTH_SHORT).show();
                                isLoading = false;
                                progress.setVisibility(View.GONE);
                                book.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // The checks run again at submit time. isAddressEmpty also stores the
                            // current spinner selection into address, so it must run before
                            // address fields are read below.
                            if (!isServiceEmpty() && !isClientEmpty()) {
                                // Each service id is sent as its own text/plain part keyed
                                // service_ids[0], service_ids[1] and so on; LinkedHashMap keeps
                                // that order.
                                LinkedHashMap<String, RequestBody> serviceIds = new LinkedHashMap<>();
                                if (!Utility.isEmpty(getService)) {
                                    for (int i = 0; i < getService.size(); i++) {
                                        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), getService.get(i).id);
                                        serviceIds.put("service_ids[" + i + "]", requestBody);
                                    }
                                }
                                params.put("access_token", accessToken);
                                params.put("professional_id", AppSettings.getCurrentProUserId());
                                params.put("customer_user_id", getClient.userId);
                                params.put("customer_id", getClient.id);
                                params.put("notify_off", !notify_user.isChecked() ? "1" : "0");

                                if (!isAddressEmpty()) {
                                    addressId = address.id;
                                    address_notes = address.notes;
                                    // House-call addresses send is_housecall "1" with an empty
                                    // addressName; other addresses send "0" and keep their name.
                                    if (address.isHouseCall) {
                                        addressName = "";
                                        params.put("is_housecall", "1");
                                    } else {
                                        addressName = address.name;
                                        params.put("is_housecall", "0");
                                    }

                                    params.put("address_id", addressId);

                                    params.put("start", getStart);
                                    params.put("notes_private", notes.getText().toString().trim());
                                    String price;
                                    // The typed cost is sent as written; otherwise serviceCost
                                    // goes through String.valueOf, so 45.5 is sent as "45.5" while
                                    // the hint shows "45.50".
                                    if (cost.getText().toString().length() > 0) {
                                        price = cost.getText().toString();
                                    } else {
                                        price = String.valueOf(serviceCost);
                                    }
                                    params.put("price_service", price);

                                    Call<ResponseWrapper<Appointment>> call;
                                    // Editing sends the "_method" PUT override to updateBooking
                                    // with the appointment id, and creating sends duration to
                                    // createBooking.
                                    if (appointment != null) {
                                        params.put("_method", "PUT");
                                        call = RestClient.get().updateBooking(appointment.id, params, serviceIds);
                                    } else {
                                        params.put("duration", String.valueOf(durationMins));
                                        call = RestClient.get().createBooking(params, serviceIds);
                                    }

                                    LinkedHashMap<String, String> paramsWithServiceIds = new LinkedHashMap<>();
                                    paramsWithServiceIds.putAll(params);
                                    if (!Utility.isEmpty(getService)) {
                                        for (int index=0; index<getService.size(); index++) {
                                            paramsWithServiceIds.put("service_ids["+index+"]", getService.get(index).id);
                                        }
                                    }

                                    // On success, the new appointment is posted as a sticky
                                    // CalendarItemSelectedEvent and the React "BookingDetail"
                                    // screen opens for that booking id from the professional's
                                    // point of view. Unlike the block path, this path does not
                                    // finish the activity.
                                    call.enqueue(new Callback<ResponseWrapper<Appointment>>() {
                                        @Override
                                        public void onResponse(Call<ResponseWrapper<Appointment>> call, Response<ResponseWrapper<Appointment>> response) {
                                            if (isAdded()) {
                                                progress.setVisibility(View.GONE);
                                                isLoading = false;
                                                if (!Utility.isEmpty(response)) {
                                                    if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                                        Appointment appointment = response.body().getData();
                                                        if (!Utility.isEmpty(appointment)) {
                                                            Intent i = new Intent(getActivity(), PriviroReactActivity.class);
                                                            Bundle props = new Bundle();
                                                            // NEW_TASK is set on the intent that starts the
                                                            // React screen.
                                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            EventBus.getDefault().postSticky(new CalendarItemSelectedEvent(appointment));
                                                            props.putBoolean("artistPOV", true);
                                                            props.putString("bookingId", appointment.id);
                                                            i.putExtra("bundle", props);
                                                            i.putExtra("name", "BookingDetail");
                                                            startActivity(i);
                                                        }
                                                        return;
                                                    } else {
                                                        Utility.displayErrors(getActivity(), response, true);
                                                    }
                                                } else {
                                                    Utility.displayErrors(getActivity(), null, true);
                                                }
                                                book.setVisibility(View.VISIBLE);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ResponseWrapper<Appointment>> call, Throwable t) {
                                            if (isAdded()) {
                                                progress.setVisibility(View.GONE);
                                                isLoading = false;
                                                if (!Utility.isEmpty(t)) {
                                                    t.printStackTrace();
                                                }
                                                book.setVisibility(View.VISIBLE);
                                                Utility.displayErrors(getActivity(), null, t, false);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }

                @Override
                public void failure(String msg) {
                    Throwable throwable = new Throwable(msg);
                    Utility.displayErrors(getActivity(), null, throwable, true);
                }
            });
        }
    }

    /**
     * Reads the spinner selection into address as a side effect. When nothing is selected it shows
     * a toast and restores the idle UI, so it is safe to call both before and during book().
     */
    private boolean isAddressEmpty() {
        address = (Address) location.getSelectedItem();
        if (address == null) {
            Toast.makeText(getActivity(), getString(R.string.error_missing_address), Toast.LENGTH_SHORT).show();
            isLoading = false;
            progress.setVisibility(View.GONE);
            book.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Same pattern for the client: a toast and an idle UI reset when none is chosen.
     */
    private boolean isClientEmpty() {
        if (getClient == null) {
            Toast.makeText(getActivity(), getString(R.string.error_missing_client), Toast.LENGTH_SHORT).show();
            isLoading = false;
            progress.setVisibility(View.GONE);
            book.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Same pattern for services, checking only for null.
     */
    private boolean isServiceEmpty() {
        if (getService == null) {
            Toast.makeText(getActivity(), getString(R.string.error_missing_service), Toast.LENGTH_SHORT).show();
            isLoading = false;
            progress.setVisibility(View.GONE);
            book.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Loads the professional's own addresses and appends each one not already present, as judged
     * by contains; their full text includes the name.
     */
    private void loadProfessionalAddresses() {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                RestClient.get().getUserAddresses(accessToken, null, AppSettings.getCurrentProUserId(), null).enqueue(new Callback<ResponseWrapper<List<Address>>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<List<Address>>> call, Response<ResponseWrapper<List<Address>>> response) {
                        if (isAdded()) {
                            if (!Utility.isEmpty(response)) {
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    List<Address> proAddresses = response.body().getData();
                                    if (!Utility.isEmpty(proAddresses)) {
                                        for (Address address : proAddresses) {
                                            if (!addresses.contains(address)) {
                                                address.full = Utility.formatAddress(address.name, address.address, address.address2, address.city, address.state, address.postal, address.country, address.notes);
                                                addresses.add(address);
                                            }
                                        }
                                    }
                                } else {
                                    Utility.displayErrors(getActivity(), response, true);
                                }
                            } else {
                                Utility.displayErrors(getActivity(), null, true);
                            }
                            // a client chosen before these came keeps its "add new address" row last
                            updateAddressLayout(getClient == null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<List<Address>>> call, Throwable t) {
                        if (isAdded()) {
                            if (!Utility.isEmpty(t)) {
                                t.printStackTrace();
                            }
                            // On network failure the list is shown as it stands.
                            updateAddressLayout(true);
                        }
                    }
                });
            }

            @Override
            public void failure(String msg) {
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, throwable, true);
            }
        });
    }

    /**
     * With true, it only switches between the add button and the spinner by list size. With false,
     * it merges the client's addresses, removes any existing "-1" rows, and appends a fresh one
     * last, so exactly one add row ends the list.
     */
    private void updateAddressLayout(boolean isProfessionalAddress) {
        if (isAdded()) {
            if (isProfessionalAddress) {
                if (addresses.size() <= 0) {
                    addressBtn.setVisibility(View.VISIBLE);
                    location.setVisibility(View.GONE);
                } else {
                    addressBtn.setVisibility(View.GONE);
                    location.setVisibility(View.VISIBLE);
                }
                addressAdapter.notifyDataSetChanged();
            } else {
                if (!Utility.isEmpty(getClient.addresses)) {
                    for (Address address : getClient.addresses) {
                        if (!addresses.contains(address)) {
                            addresses.add(address);
                        }
                    }
                    addressAdapter.notifyDataSetChanged();
                }
                // Iterates over a copy because removing from the list being iterated would throw
                // ConcurrentModificationException.
                List<Address> tempAddresses = new ArrayList<>();
                tempAddresses.addAll(addresses);
                for (Address address : tempAddresses) {
                    if ("-1".equals(address.id)) {
                        addresses.remove(address);
                    }
                }
                Address addMore = new Address();
                addMore.name = getString(R.string.add_new_address);
                addMore.full = getString(R.string.others_address);
                addMore.id = "-1";
                addresses.add(addMore);
                addressAdapter.notifyDataSetChanged();
                // For example, with no professional or client addresses the list is just [add
                // row], so the button shows instead of the spinner.
                if (Utility.isEmpty(addresses) || (addresses.size() == 1 && "-1".equals(addresses.get(0).id))) {
                    addressBtn.setVisibility(View.VISIBLE);
                    location.setVisibility(View.GONE);
                } else {
                    addressBtn.setVisibility(View.GONE);
                    location.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Resets both tabs to plain link style and then highlights the selected one. It shows the
     * block fields in personal mode, or the start, client, location, service, cost and duration
     * fields in business mode. In business mode it may cover the form with an upgrade screen.
     */
    public void checkIsPersonal() {
        clientTab.setTypeface(null, Typeface.NORMAL);
        personalTab.setTypeface(null, Typeface.NORMAL);
        int linkColor = getActivity().getResources().getColor(R.color.linkColor);
        clientTab.setTextColor(linkColor);
        personalTab.setTextColor(linkColor);
        // A color of 0 is fully transparent, which clears any earlier highlight.
        clientTab.setBackgroundColor(0);
        personalTab.setBackgroundColor(0);
        if (isPersonal) {
            book.setText(R.string.service_block);
            notes_title.setText(R.string.notes_personal);
            personalTab.setTextColor(Color.WHITE);
            personalTab.setBackgroundColor(getActivity().getResources().getColor(R.color.linkColor));
            durationBox.setVisibility(View.GONE);
            blockBox.setVisibility(View.VISIBLE);
            startBox.setVisibility(View.GONE);
            clientBox.setVisibility(View.GONE);
            locationBox.setVisibility(View.GONE);
            serviceBox.setVisibility(View.GONE);
            costBox.setVisibility(View.GONE);
        } else {
            book.setText(R.string.service_book);
            notes_title.setText(R.string.notes);
            clientTab.setTextColor(Color.WHITE);
            clientTab.setBackgroundColor(getActivity().getResources().getColor(R.color.linkColor));
            durationBox.setVisibility(View.VISIBLE);
            blockBox.setVisibility(View.GONE);
            startBox.setVisibility(View.VISIBLE);
            clientBox.setVisibility(View.VISIBLE);
            locationBox.setVisibility(View.VISIBLE);
            serviceBox.setVisibility(View.VISIBLE);
            costBox.setVisibility(View.VISIBLE);
        }

        // The mode is detected through the button label set just above. If
        // "create_manual_bookings_and_reviews" is not allowed, the form and book bar are hidden
        // and an upgrade child fragment tagged "subscription_block" is added.
        if (getString(R.string.service_book).equals(book.getText().toString())) {
            ProfessionalPlan.PermissionObject permissionObject = ProfessionalPlan.isPermissionEnabled("create_manual_bookings_and_reviews");
            if (!permissionObject.enabled) {
                bookBox.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.manual_booking_block_title));
                bundle.putString("desc", String.format(getString(R.string.create_manual_booking_block_desc), permissionObject.permission.priceDisplay));
                bundle.putString("price", permissionObject.permission.priceDisplay);
                bundle.putString("upgrade_to", AppSettings.SPFUser.getValue("upgradable_to", ""));
                FragmentSubscriptionBlock fragment = FragmentSubscriptionBlock.create(bundle, true, permissionObject);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.add(R.id.subscription_block_container, fragment, "subscription_block");
                transaction.commit();
            }
        } else {
            // Personal mode restores the form and removes the tagged upgrade fragment if one
            // exists.
            bookBox.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
            Fragment fragment = getChildFragmentManager().findFragmentByTag("subscription_block");
            if (fragment != null) {
                getChildFragmentManager().beginTransaction().remove(getChildFragmentManager().findFragmentByTag("subscription_block")).commit();
            }
        }
    }

    /**
     * Before applying a new client, it drops rows named with the client_address string.
     * prepareClient then returns the client, whose addresses are renamed to that string, formatted
     * and marked as house calls before updateAddressLayout(false) rebuilds the list. Exceptions
     * are only logged.
     */
    public void setCustomer(Client customer) {
        try {
            if (getClient != null) {
                Timber.d("client is not null");
                List<Address> tempAddress = new ArrayList<>();
                tempAddress.addAll(addresses);
                for (Address address : tempAddress) {
                    // Rows are matched by that display name, so any row carrying the
                    // client-address label is removed.
                    if (getString(R.string.client_address).equals(address.name)) {
                        Timber.d("Removing address");
                        addresses.remove(address);
                    }
                }
            }
            FragmentProfessionalClients.prepareClient(getActivity(), customer, new PrepareClientCallback() {
                @Override
                public void done(Client clientReturned) {
                    getClient = clientReturned;
                    client.setText(getClient.name);
                    if (!Utility.isEmpty(getClient.addresses)) {
                        for (Address a : getClient.addresses) {
                            a.name = getString(R.string.client_address);
                            a.full = Utility.formatAddress(a.address, a.address2, a.city, a.state, a.postal, a.country, a.notes);
                            a.isHouseCall = true;
                        }
                    }
                    updateAddressLayout(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON variant: it removes the previous client's addresses by list equality, and relabels the
     * new client's addresses and marks them as house calls without rebuilding their full text.
     */
    public void setCustomer(String json) {
        try {
            if (getClient != null) {
                addresses.removeAll(getClient.addresses);
            }
            FragmentProfessionalClients.prepareClient(getActivity(), json, new PrepareClientCallback() {
                @Override
                public void done(Client clientReturned) {
                    getClient = clientReturned;
                    client.setText(getClient.name);
                    if (!Utility.isEmpty(getClient.addresses)) {
                        for (Address a : getClient.addresses) {
                            a.name = getString(R.string.client_address);
                            a.isHouseCall = true;
                        }
                    }
                    updateAddressLayout(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the selected services: titles are joined with ",\n", and prices and durations are
     * summed. For example, 30 min at 20.0 plus 45 min at 35.5 gives a hint of "55.50" and a
     * duration of 75. The cost text is cleared so the hint shows. If parsing fails, the error is
     * logged and the earlier selection stays.
     */
    private void prepareAppointments(String json) {
        if (!Utility.isEmpty(json)) {
            try {
                getService = Utility.getObjectMapper().readValue(json, new TypeReference<ArrayList<Service>>() {});
                boolean isFirst = true;
                String tempNames = "";
                serviceCost = 0;
                int tempDuration = 0;
                for (Service s : getService) {
                    if (!isFirst) {
                        tempNames += ",\n";
                    } else {
                        isFirst = false;
                    }
                    tempNames += s.title;
                    serviceCost += s.price;
                    tempDuration += s.duration;
                }
                service.setText(tempNames);
                cost.setHint(String.format("%.2f", serviceCost));
                cost.setText("");
                durationMins = tempDuration;
                duration.setText(durationMins + " mins");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onStop() {
        // Unregistering here pairs with registering in onStart, so events posted while stopped
        // wait as sticky events or are missed if not sticky.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Only RESULT_OK is handled: request 5 brings services as the "service" JSON, and request 43
     * brings the new "start" string, which is shown in readable form. The super call comes after
     * in every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 5) {
                String json = data.getExtras().getString("service");
                prepareAppointments(json);
            } else if (requestCode == 2) {
            } else if (requestCode == 43) {
                Bundle getBundle = data.getExtras();
                getStart = getBundle.getString("start");
                int startH = getBundle.getInt("startH");
                int startM = getBundle.getInt("startM");

                start.setText(AppSettings.parseDateToNice(getActivity(), getStart));
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hands the picker the field it writes into and the next field, with isNowYear set, and shows
     * it on the activity's fragment manager.
     */
    public void showDatePickerDialog(EditText v, EditText next) {
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.v = v;
        newFragment.next = next;
        newFragment.isNowYear = true;
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    /**
     * Same as the date picker, for time fields, shown with the "timePicker" tag.
     */
    public void showTimePickerDialog(EditText v, EditText next) {
        TimePickerFragment newFragment = new TimePickerFragment();
        newFragment.v = v;
        newFragment.next = next;
        newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
    }
}
