/*
 * Shows one paged list of a user's bookings or a professional's appointments or personal blocked
 * hours, chosen by the fragment arguments. loadAppointments obtains an access token, builds the
 * matching REST call and passes it to getListItems. getListItems enqueues the call and hands the
 * returned page to prepareListing. prepareListing converts the items on a worker thread, adding
 * month header rows, then appends them to the shared list on the calling thread through a Handler.
 * The isLoading, isFinish and page fields link these steps to the scroll listener that requests
 * further pages. A one-second timer keeps rebinding the rows while the fragment is resumed.
 */
package com.priviro.services.home.artist.home.bookings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.PriviroReactActivity;
import com.priviro.services.event.AccountSwitchedEvent;
import com.priviro.services.event.CheckoutAppointmentEvent;
import com.priviro.services.event.NavigateToDiscoveryViewEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.CalendarItem;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.WorkingHour;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * The fragment must be created through create() so that its arguments carry the account flag and
 * list type, and the item-click path needs it to be hosted as a child fragment.
 */
public class FragmentProfessionalAppointmentsList extends Fragment {

    /**
     * CODE_DOESNT_MATTER is the request code for the booking detail screens. The three TYPE_
     * values select which list is loaded and are compared only against currentType and the type
     * argument of loadAppointments.
     */
    public static final int CODE_DOESNT_MATTER = 20192;
    public static final int TYPE_PENDING = 2182;
    public static final int TYPE_COMPLETED = 2183;
    public static final int TYPE_PERSONAL = 2184;
    SwipeRefreshLayout refreshList;
    /**
     * When true, the next onResume clears the flag and reloads the list from the first page.
     */
    boolean toLoad;

    /**
     * Subscribed on the default EventBus between onCreateView and onDestroyView. It reloads from
     * page one because loadAppointments re-reads the current user or professional id.
     */
    @Subscribe public void onAccountSwitched(final AccountSwitchedEvent event) {
        loadAppointments(true, currentType);
    }

    public void refreshList(final boolean toClear) {
        loadAppointments(toClear, currentType);
    }

    /**
     * The arguments are read back in onCreateView. isAccount true lists the signed-in account's
     * bookings, and false lists the professional's items of the given type.
     */
    public static FragmentProfessionalAppointmentsList create(final boolean isAccount, final int currentType) {
        final FragmentProfessionalAppointmentsList f = new FragmentProfessionalAppointmentsList();
        final Bundle b = new Bundle();
        b.putBoolean("isAccount", isAccount);
        b.putInt("currentType", currentType);
        f.setArguments(b);
        return f;
    }

    private final String TAG = getClass().getCanonicalName();
    ListView listView;
    ArrayList<com.priviro.services.model.CalendarItem> list;
    ProfessionalAppointmentsAdapter adapter;
    LinearLayout progressBox;
    ProgressBar progress;
    /**
     * page is the one-based page requested next and result is the page size. A response with fewer
     * than result items marks the list finished.
     */
    int page, result = 10;
    /**
     * isLoading blocks overlapping loads, and isFinish stops the scroll listener from paging
     * further. isEmpty records that a load ended with no rows.
     */
    boolean isFinish, isLoading, isEmpty, isAccount;
    CheckoutHandler checkoutHandler;
    TextView error, headerText;
    View empty;
    int currentType, headerType = 0;
    TextView emptyTitle, emptyDesc;
    Button emptyBtn;
    String showUrl, userId, professionalId;
    /**
     * When false, the posted runnable in loadAppointments no longer shows the swipe indicator. It
     * is cleared when a load fails while the network is unavailable.
     */
    volatile boolean running = true;

    private RequestManager requestManager;

    /**
     * Callbacks the adapter uses for checkout and no-show actions on an appointment row. Each
     * callback starts WelcomeActivity with its own type and request code.
     */
    public interface CheckoutHandler {

        void onCheckout(Appointment apt);

        void onNoShow(Appointment apt);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // isLoading is reset here because a recreated view would otherwise inherit a stale flag
        // and refuse every load.
        isLoading = false;
        setHasOptionsMenu(true);
        EventBus.getDefault().register(this);

        b = getArguments();
        if (b != null) {
            isAccount = b.getBoolean("isAccount");
            currentType = b.getInt("currentType");
        }else{
            isAccount = false;
        }

        final View root = inflater.inflate(R.layout.frame_professional_appointments_list, container, false);
        error = (TextView) root.findViewById(R.id.error);
        error.setVisibility(View.GONE);
        headerText = (TextView) root.findViewById(R.id.appointments_header).findViewById(R.id.text);
        headerText.setVisibility(View.GONE);

        empty = root.findViewById(R.id.empty);
        emptyTitle = (TextView) root.findViewById(R.id.emptyTitle);
        emptyDesc = (TextView) root.findViewById(R.id.emptyDesc);
        emptyBtn = (Button) root.findViewById(R.id.emptyBtn);
        // The empty-state texts and button depend on the mode. Personal blocks open the creation
        // screen with isPersonal, a professional opens the appointment screen, and an account goes
        // to discovery.
        if(currentType == TYPE_PERSONAL){
            emptyTitle.setText(R.string.your_appointment_block);
            emptyDesc.setText(R.string.your_appointment_block_desc);
            emptyBtn.setText(R.string.your_appointment_block_button);
            emptyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Intent i = new Intent(getActivity(), WelcomeActivity.class);
                    i.putExtra("type", 42);
                    i.putExtra("isPersonal", "1");
                    startActivityForResult(i, 42);
                }
            });
        }else if (!isAccount) {
            emptyTitle.setText(R.string.your_appointment);
            emptyDesc.setText(R.string.your_appointment_desc);
            emptyBtn.setText(R.string.your_appointment_button);
            emptyBtn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(final View v) {
                    final Intent i = new Intent(getActivity(), WelcomeActivity.class);
                    i.putExtra("type", 42);
                    startActivityForResult(i, 42);
                }
            });
        } else {
            emptyTitle.setText(R.string.your_bookings);
            emptyDesc.setText(R.string.your_bookings_desc);
            emptyBtn.setText(R.string.your_bookings_button);
            emptyBtn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(final View v) {
                    EventBus.getDefault().post(new NavigateToDiscoveryViewEvent());
                }
            });

        }

        refreshList = (android.support.v4.widget.SwipeRefreshLayout) root.findViewById(R.id.refreshList);
        refreshList.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshList.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAppointments(true, currentType);
            }
        });

        // The spinner sits in a footer row so that it appears under the list while a following
        // page loads.
        progressBox = new LinearLayout(getActivity());
        progressBox.setGravity(Gravity.CENTER);
        progress = new ProgressBar(getActivity());
        progressBox.addView(progress);

        listView = (ListView) root.findViewById(R.id.list);
        // The list is kept when only the view is recreated, so rows survive and no reload is
        // triggered below.
        if (list == null)
            list = new ArrayList<>();

        checkoutHandler = new CheckoutHandler() {
            @Override
            public void onCheckout(Appointment apt) {
                Bundle b = new Bundle();
                // The event is sticky so that the started screen can still receive the appointment
                // after it registers.
                EventBus.getDefault().postSticky(new CheckoutAppointmentEvent(apt));
                final Intent i = new Intent(getActivity(), WelcomeActivity.class);
                b.putInt("type", 51);
                i.putExtras(b);
                startActivityForResult(i, 51);
            }

            @Override
            public void onNoShow(Appointment apt) {
                Bundle b = new Bundle();
                // A JSON serialisation failure is only printed. The screen still starts, but
                // without the json extra.
                if (!Utility.isEmpty(apt))
                {
                    try {
                        b.putString("json", Utility.getObjectMapper().writeValueAsString(apt));
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    }
                }
                final Intent i = new Intent(getActivity(), WelcomeActivity.class);
                b.putInt("type", 52);
                i.putExtras(b);
                startActivityForResult(i, 52);
            }
        };

        requestManager = Glide.with(this);
        adapter = new ProfessionalAppointmentsAdapter(this, R.layout.list_appointment, list, isAccount, currentType, requestManager, checkoutHandler);
        adapter.customHeader = R.layout.list_appointments_header;

        // The account or professional id is read once here. loadAppointments reads it again before
        // every request.
        if (isAccount) {
            userId = AppSettings.getCurrentUserId();
            showUrl = "accounts/" + userId;
        }
        else {
            professionalId = AppSettings.getCurrentProUserId();
            showUrl = "professionals/" + professionalId;
        }

        listView.setAdapter(adapter);
        // The footer is added as non-selectable so that taps on the spinner row are not delivered
        // as item clicks.
        listView.addFooterView(progressBox, null, false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(final AdapterView<?> parent, final View v, final int pos, final long id) {

                // Type 5 is the placeholder row, so a tap starts the create or discover flow
                // instead of opening a booking.
                if (list.get(pos).type == 5)
                {
                    if (isAccount)
                        EventBus.getDefault().post(new NavigateToDiscoveryViewEvent());
                    else
                    {
                        final Intent i = new Intent(getActivity(), WelcomeActivity.class);
                        i.putExtra("type", 42);
                        // getParentFragment() is dereferenced directly, so this throws if the
                        // fragment is not nested.
                        getParentFragment().startActivityForResult(i, 42);
                    }
                }
                else
                {
                    final Intent i = new Intent(getActivity(), PriviroReactActivity.class);
                    Bundle props = new Bundle();
                    CalendarItem s = list.get(pos);
                    EventBus.getDefault().postSticky(new com.priviro.services.event.CalendarItemSelectedEvent(s));
                    if (isAccount)
                        props.putBoolean("artistPOV", false);
                    else
                    {
                        // For a professional, type 1 rows (the type given to working hours in
                        // prepareListing) open the native screen with type 108. The item is
                        // preloaded through a sticky event, and the method returns before the
                        // React detail screen is started.
                        if (list.get(pos).type == 1) {
                            final Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                            intent.putExtra("type", 108);
                            intent.putExtra("booking_id", s.id);
                            EventBus.getDefault().postSticky(new com.priviro.services.event.PreloadCalendarItemEvent(s));
                            getParentFragment().startActivityForResult(intent, CODE_DOESNT_MATTER);
                            return ;
                        }
                        else
                            props.putBoolean("artistPOV", true);
                    }
                    props.putString("bookingId", s.id);
                    i.putExtra("bundle", props);
                    i.putExtra("name", "BookingDetail");
                    getParentFragment().startActivityForResult(i, CODE_DOESNT_MATTER);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(final AbsListView view, final int scrollState) {

            }

            @Override public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, int totalItemCount) {
                // The floating header shows the month of the first visible row. It stays hidden
                // for personal lists, for the footer, and for rows whose startMonth is zero or
                // less.
                if(listView.getCount() > 0){
                    if(listView.getItemAtPosition(firstVisibleItem) != null && currentType != TYPE_PERSONAL) {
                        final Appointment s = (Appointment) listView.getItemAtPosition(firstVisibleItem);
                        if((s).startMonth > 0) {
                            if(headerText.getVisibility() == View.GONE) {
                                final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_top);
                                headerText.startAnimation(anim);
                            }
                            final SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
                            final Calendar getCal = Calendar.getInstance();
                            // Calendar months are zero-based like startMonth, so the values can be
                            // set unchanged before formatting as "MMMM yyyy".
                            getCal.set(s.startYear, s.startMonth, s.startDay);

                            headerText.setVisibility(View.VISIBLE);
                            headerText.setText(format.format(getCal.getTime()));
                        }
                        else
                            headerText.setVisibility(View.GONE);
                    }
                    else {
                        headerText.setVisibility(View.GONE);
                    }
                }


                // The threshold is total minus visible minus 3, so a load starts within three rows
                // of the end. With 13 total and 6 visible the threshold is 4, and scrolling the
                // first row to 4 triggers it. The check against -3 requires total to exceed
                // visible, so a list that fits on screen never pages.
                totalItemCount = totalItemCount - 3 - visibleItemCount;
                final boolean loadMore = firstVisibleItem >= totalItemCount && totalItemCount > -3;
                if (loadMore && !isFinish && !isLoading)
                {
                    // page is advanced before the request. A token failure in loadAppointments
                    // steps it back for non-clearing loads.
                    page++;
                    loadAppointments(false,currentType);
                }
            }
        });

        error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                error.setVisibility(View.GONE);
                loadAppointments(true,currentType);
            }
        });

        // On the first creation this loads page one. On a recreated view with rows kept, it only
        // hides the loading indicators when paging already finished.
        if (list.size() == 0)
            loadAppointments(true, currentType);
        else if (isFinish) {
            isLoading = false;
            progress.setVisibility(View.GONE);
            refreshList.setRefreshing(false);
        }
        return root;
    }

    Runnable r;
    Handler timer;

    /**
     * Runs each time the fragment resumes. It performs any pending reload and starts the refresh
     * timer if none is running.
     */
    @Override public void onResume() {
        super.onResume();

        // reload calendar if necessary
        if (toLoad) {
            toLoad = false;
            loadAppointments(true, currentType);
        }

        // start timer
        if (timer == null) {
            // The runnable reposts itself every 1000 ms and calls notifyDataSetChanged, so rows
            // are rebound once a second until onPause removes it.
            timer = new Handler();
            r = new Runnable() {
                @Override public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    timer.postDelayed(r, 1000);
                }
            };
            timer.postDelayed(r, 1000);
        }
    }

    /**
     * Removing the callback and clearing both fields lets the next onResume start exactly one new
     * timer.
     */
    @Override public void onPause() {
        super.onPause();
        // remove timer
        if (timer != null) {
            timer.removeCallbacks(r);
            r = null;
            timer = null;
        }
    }

    Bundle b;
    int pos;

    /**
     * The call is ignored while a load is in progress. The type argument, not currentType, selects
     * between the working-hours, pending and completed requests.
     */
    public void loadAppointments(final boolean clear, final int type)
    {
        if (!isLoading) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {

                    // The ids are re-read for each request so that an account switch takes effect
                    // on the next load.
                    if (isAccount)
                        userId = AppSettings.getCurrentUserId();
                    else
                        professionalId = AppSettings.getCurrentProUserId();

                    // isLoading is set only after the token arrives. It is reset in getListItems'
                    // callbacks or in prepareListing's handler.
                    isLoading = true;
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (running) {
                                refreshList.setRefreshing(true);
                            }
                        }
                    };
                    // The indicator update is posted to the view's queue, so it runs on the UI
                    // thread after layout.
                    refreshList.post(runnable);

                    // A clearing load empties the rows and restarts at page one with the finished
                    // and empty flags reset. The list is disabled during the change so that no
                    // click lands on a removed row.
                    if (clear) {
                        listView.setEnabled(false);
                        list.clear();
                        adapter.notifyDataSetChanged();
                        listView.setEnabled(true);
                        page = 1;
                        isFinish = false;
                        isEmpty = false;
                    }

                    // The footer spinner shows only when rows already exist. A first page relies
                    // on the swipe indicator instead.
                    if(list.size() > 0)
                        progress.setVisibility(View.VISIBLE);
                    else
                        progress.setVisibility(View.GONE);

                    // Personal lists fetch working hours for the professional. Every other type
                    // uses the bookings endpoints, and any type other than TYPE_PENDING goes to
                    // the completed endpoint with "asc".
                    if (type == TYPE_PERSONAL) {
                        final Call<ResponseWrapper<List<WorkingHour>>> call = RestClient.get().getPersonalWorkingHours(accessToken, professionalId, page, result);
                        getListItems(call, type);
                    }
                    else {
                        Call<ResponseWrapper<List<Appointment>>> call;
                        if (type == TYPE_PENDING)
                            call = RestClient.get().getPendingBookings(accessToken, professionalId, userId, null, page, result);
                        else
                            call = RestClient.get().getCompletedBookings(accessToken, professionalId, userId, null, "asc", page, result);

                        getListItems(call, type);
                    }
                }

                @Override
                public void failure(String msg) {
                    // Only paging loads advanced page, so only they undo it.
                    if (!clear) page--;
                    Throwable throwable = new Throwable(msg);
                    Utility.displayErrors(getActivity(), null, throwable, true);
                }
            });
        }
    }

    /**
     * A second token is requested before the call is enqueued, and the call itself was built with
     * the first token. Both callbacks return early once the fragment is detached.
     */
    private  <T> void getListItems(final Call<ResponseWrapper<List<T>>> call, final int type) {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                call.enqueue(new Callback<ResponseWrapper<List<T>>>() {
                    @Override
                    public void onResponse(final Call<ResponseWrapper<List<T>>> call, final Response<ResponseWrapper<List<T>>> response) {
                        // Views and getActivity() are unusable after detaching, so the response is
                        // dropped.
                        if (isAdded() == false)
                            return ;

                        isLoading = false;
                        progress.setVisibility(View.GONE);
                        refreshList.setRefreshing(false);

                        // A successful response with a body hands its data to prepareListing. An
                        // error response is shown and stops paging.
                        if (!Utility.isEmpty(response)) {
                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {

                                final List<T> calendarItems = response.body().getData();
                                prepareListing(type, calendarItems);
                            } else {
                                Utility.displayErrors(getActivity(), response, true);
                                isFinish = true;
                            }
                        } else {
                            isFinish = true;
                            Utility.displayErrors(getActivity(), null, false);
                            // Only while the network is down does the tappable error banner
                            // replace the empty state.
                            if (!Utility.getInstance().isNetworkAvailable()) {
                                error.setVisibility(View.VISIBLE);
                                prepareListing(type, null);
                                running = false;
                                empty.setVisibility(View.GONE);
                            } else
                                error.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<List<T>>> call, Throwable t) {
                        if (isAdded() == false)
                            return ;

                        if (!Utility.isEmpty(t)) {
                            t.printStackTrace();
                        }
                        AppSettings.onFailure(getActivity(), 0, null, null, t, false);
                        isLoading = false;
                        progress.setVisibility(View.GONE);
                        refreshList.setRefreshing(false);
                        isFinish = true;
                        if (!Utility.getInstance().isNetworkAvailable()) {
                            error.setVisibility(View.VISIBLE);
                            running = false;
                            empty.setVisibility(View.GONE);
                        } else
                            error.setVisibility(View.GONE);

                        Utility.displayErrors(getActivity(), null, t, false);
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
     * The conversion is done on a new thread. The Handler, created here without a Looper argument,
     * binds to the calling thread, so the list and views are touched only there. Message 0 means
     * success and message 1 means a conversion exception.
     */
    public <T> void prepareListing(final int type, final List<T> calendarItems) {
        Timber.d("Preparing list, type: "+type);
        final ArrayList<CalendarItem> useList = new ArrayList<CalendarItem>();
        final Handler h = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                if (msg.what == 0) {
                    list.addAll(useList);
                    adapter.notifyDataSetChanged();
                    // When no rows exist at all, the list is marked finished and empty and the
                    // empty view is shown.
                    if (list.size() <= 0) {
                        Timber.d("Type: "+type+"list size is 0");
                        isFinish = true;
                        progress.setVisibility(View.GONE);
                        isEmpty = true;
                        empty.setVisibility(View.VISIBLE);
                        if(currentType == FragmentProfessionalAppointmentsList.TYPE_PENDING) {
                            final Appointment empty = new Appointment();
                            empty.type = 5;
                            empty.overrideEnable = true;
                            useList.add(empty);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Timber.d("Type: "+type+"list size is: "+useList.size());
                        empty.setVisibility(View.GONE);
                        // A short page (fewer than result items, for example 7 of 10) or a null
                        // page means no more pages exist.
                        if (calendarItems == null || calendarItems.size() < result)
                            isFinish = true;
                    }
                } else {
                    // A conversion failure stops paging and shows a generic error toast. The rows
                    // gathered so far are discarded.
                    isFinish = true;
                    Toast.makeText(getActivity(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
                }
                isLoading = false;
                progress.setVisibility(View.GONE);
                refreshList.setRefreshing(false);
            }
        };
        // The current year and month are captured once, so every appointment on the page is
        // compared against the same moment.
        final Runnable r = new Runnable() {
            @Override public void run() {
                try {
                    final List<T> jsonArray = calendarItems;
                    final Calendar cal = Calendar.getInstance();
                    final int getYear = cal.get(Calendar.YEAR);
                    final int getMonth = cal.get(Calendar.MONTH);
                    cal.get(Calendar.DAY_OF_MONTH);
                    // For personal lists each item is cast to WorkingHour, and otherwise to
                    // Appointment. A mismatch throws, which falls into the failure message.
                    if (!Utility.isEmpty(jsonArray)) {
                        for (final T calendarItem : jsonArray) {

                            // Working hours become type 1 rows with overrideEnable set and a
                            // prepared description, and they get no month headers.
                            if (type == TYPE_PERSONAL) {
                                final WorkingHour workingHour = (WorkingHour) calendarItem;
                                workingHour.type = 1;
                                workingHour.overrideEnable = true;
                                Utility.prepareBlockedWorkingHourDescription(workingHour);

                                useList.add(workingHour);
                            }
                            else {
                                Appointment appointment = (Appointment) calendarItem;
                                final boolean isUpcoming = !Utility.isEmpty(appointment.masterId);
                                // appointments with a master id are skipped
                                if (isUpcoming == false) {
                                    appointment = FragmentProfessionalAppointments.prepareAppointment(appointment);
                                    int currHeaderType = 0;

                                    // The header key is 1 for the current month. For any other
                                    // month it is year*100000000 plus month*10000, so month index
                                    // 4 of year Y gives Y*100000000+40000 and each year-month pair
                                    // gets its own key.
                                    if (appointment.startYear == getYear && appointment.startMonth == getMonth)
                                        currHeaderType = 1;
                                    else if (appointment.startYear == getYear && appointment.startMonth == getMonth)
                                        currHeaderType = 2;
                                    else
                                        currHeaderType = appointment.startYear * 100000000 + appointment.startMonth * 10000;

                                    // headerType is a field, so it carries across pages. A month
                                    // that continues from the previous page gets no second header.
                                    // A header is a type 3 Appointment whose desc holds the
                                    // formatted month.
                                    if (headerType != currHeaderType) {
                                        headerType = currHeaderType;
                                        final SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
                                        final Appointment header = new Appointment();
                                        header.type = 3;
                                        final Calendar getCal = Calendar.getInstance();
                                        getCal.set(appointment.startYear, appointment.startMonth, appointment.startDay);
                                        header.desc = "" + format.format(getCal.getTime());
                                        useList.add(header);
                                    }

                                    useList.add(appointment);
                                }

                            }

                        }
                    }
                    // The message is sent only after the loop ends, so the handler sees the
                    // complete useList.
                    h.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    h.sendEmptyMessage(1);
                }
            }
        };
        final Thread t = new Thread(r);
        t.start();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The add action opens the appointment creation screen with the same type and request code as
     * the empty-state button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_add: {
                Intent i = new Intent(getActivity(), WelcomeActivity.class);
                i.putExtra("type", 42);
                startActivityForResult(i, 42);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any screen returning RESULT_OK here causes a full reload from page one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("iddqd", "iddqd");
        if (resultCode == Activity.RESULT_OK) {
            loadAppointments(true,currentType);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
