/*
 * Shows a paged, swipe-to-refresh list of the current user's bookings or working hours, shown only
 * once a verification flag in the user preferences is set. loadAppointments gets an access token,
 * picks a REST call by list type and hands it to getListItems, which enqueues it and passes the
 * returned rows to prepareListing. prepareListing builds display rows, with month header rows, on
 * a worker thread and appends them to the shared list on the UI thread. Paging state (page,
 * isLoading, isFinish, headerType) is shared across these steps, and scrolling near the end loads
 * the next page.
 */
package com.priviro.services.home.customer.account.bookings.list;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.PriviroReactActivity;
import com.priviro.services.event.CheckoutAppointmentEvent;
import com.priviro.services.event.GoToHomeFragmentEvent;
import com.priviro.services.event.MobileVerifiedEvent;
import com.priviro.services.event.NavigateToDiscoveryViewEvent;
import com.priviro.services.event.ReviewSuccessEvent;
import com.priviro.services.home.artist.home.bookings.FragmentProfessionalAppointments;
import com.priviro.services.home.artist.home.bookings.FragmentProfessionalAppointmentsList;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.CalendarItem;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Review;
import com.priviro.services.model.WorkingHour;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.HasAccessCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.view.FontButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

/**
 * The fragment is registered on EventBus only between onStart and onStop, so sticky events posted
 * while it is stopped are delivered when it next starts.
 */
public class FragmentBookingsList extends Fragment {
    private final String TAG = getClass().getCanonicalName();
    @BindView(R.id.list)
    ListView listView;
    /**
     * Page size sent with every request; prepareListing also treats a response shorter than this
     * as the last page.
     */
    int result = 10;
    /**
     * Cleared on each full reload and set in prepareListing when the merged list comes back empty.
     */
    boolean isEmpty;
    View root;
    @BindView(R.id.emptyBtn)
    Button emptyBtn;
    @BindView(R.id.error)
    TextView error;
    /**
     * Guards loadAppointments against overlapping requests: set once the token arrives and cleared
     * when a response, failure or prepareListing finishes.
     */
    boolean isLoading;
    BookingsAdapter adapter;
    ProgressBar progress;
    String userId;
    /**
     * Handler for the once-a-second redraw loop; null whenever the fragment is paused, so onResume
     * knows to start a new loop.
     */
    Handler timer;
    /**
     * True once no further pages should be requested: a short or empty page, an error response or
     * a network failure sets it, and a clearing reload resets it.
     */
    boolean isFinish;
    /**
     * Month key of the last header row added, so prepareListing adds a header only when the key
     * changes; it is reset to 0 on a clearing reload and kept across pages.
     */
    int headerType = 0;
    private boolean isRefreshing;
    boolean isAccount;
    int pos;

    /**
     * Self-reposting redraw task; onPause removes it and sets it to null.
     */
    Runnable r;

    private RequestManager requestManager;

    /**
     * Row actions handed to the adapter; each starts a WelcomeActivity flow whose result is
     * handled in onActivityResult.
     */
    FragmentProfessionalAppointmentsList.CheckoutHandler checkoutHandler;

    @BindView(R.id.ll_bookings_verify)
    View verifyView;
    @BindView(R.id.empty_box)
    View empty;

    public static final int CODE_DOESNT_MATTER = 20192;

    /**
     * List types passed through create and currentType; TYPE_PERSONAL loads working hours,
     * TYPE_PENDING loads pending bookings, and any other value loads completed bookings.
     */
    public static final int TYPE_PENDING = 2182;
    public static final int TYPE_COMPLETED = 2183;
    public static final int TYPE_PERSONAL = 2184;
    public static final int TYPE_LIKES = 2187;
    Bundle b;

    /**
     * Cached by updateUI from preferences; paging on scroll and loading in onResume both require
     * it.
     */
    private boolean mobileVerified;
    LinearLayout progressBox;

    @BindView(R.id.btn_bookings_verify)
    FontButton verifyBtn;
    /**
     * Backing list shared with the adapter; it is changed only on the UI thread, in
     * loadAppointments and in the prepareListing handler.
     */
    ArrayList<CalendarItem> list;
    int currentType;

    /**
     * Sticky, so a verification that happened while this fragment was stopped still refreshes the
     * gating view on the next onStart.
     */
    @Subscribe(sticky = true)
    public void receiveMobileVerifiedEvent(MobileVerifiedEvent e) {
        if (!Utility.isEmpty(e)) {
            updateUI();
        }

    }

    /**
     * Finds the row whose id matches the review's booking id, appends the review to it and
     * redraws; the sticky event is then removed so it is not applied again on the next
     * registration.
     */
    @Subscribe(sticky = true)
    public void receiveReviewSuccessEvent(ReviewSuccessEvent e) {
        if (!Utility.isEmpty(e)) {
            // Each row is cast to Appointment, so this assumes the list holds booking rows, not
            // working hours.
            for (CalendarItem i : list) {
                Appointment app = (Appointment) i;
                // Header rows carry no id
                if (app.id != null && app.id.equals(((Review) e.review).booking.id)) {
                    if (app.reviews == null) {
                        app.reviews = new ArrayList<>();
                    }
                    app.reviews.add(e.review);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
            EventBus.getDefault().removeStickyEvent(e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Stores both flags in the arguments so they survive fragment re-creation; onCreateView reads
     * them back.
     */
    public static FragmentBookingsList create(boolean isAccount, int currentType) {
        FragmentBookingsList fragment = new FragmentBookingsList();
        Bundle b = new Bundle();
        b.putBoolean("isAccount", isAccount);
        b.putInt("currentType", currentType);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Without isAccount in the arguments, getBoolean reads false, though onCreateView then sets
     * isAccount to true either way.
     */
    public static FragmentBookingsList create(int currentType) {
        FragmentBookingsList fragment = new FragmentBookingsList();
        Bundle b = new Bundle();
        b.putInt("currentType", currentType);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isLoading = false;
        setHasOptionsMenu(true);
        b = getArguments();
        if (b != null) {
            isAccount = b.getBoolean("isAccount");
            currentType = b.getInt("currentType");
        }
        // Overrides the value just read from the arguments, so the customer path (userId, accounts
        // URL, artistPOV false) is always the one taken below.
        isAccount = true;
        root = inflater.inflate(R.layout.frame_bookings_list, container, false);
        ButterKnife.bind(this, root);
        error.setVisibility(View.GONE);
        // Built in code rather than the layout because it becomes the list footer, shown while a
        // further page loads.
        progressBox = new LinearLayout(getActivity());
        progressBox.setGravity(Gravity.CENTER);
        progress = new ProgressBar(getActivity());
        progressBox.addView(progress);
        // The empty-state button asks the host, via EventBus, to switch to the home screen.
        emptyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new GoToHomeFragmentEvent());
            }
        });
        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the shared access check; the result is not used here, and the UI changes
                // later through updateUI and MobileVerifiedEvent.
                AppSettings.hasAccess(getActivity(), true, false, new HasAccessCallback() {
                    @Override
                    public void done(boolean hasAccess) {
                    }
                });
            }
        });
        refreshList.setColorSchemeResources(R.color.primaryPinkDark);
        // A pull-to-refresh always reloads from page 1, clearing the list.
        refreshList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                loadAppointments(true, currentType);
            }
        });
        if (list == null) {
            list = new ArrayList<>();
        }
        // onCheckout passes the appointment as a sticky event, while onNoShow serializes it to
        // JSON with the shared Jackson mapper; if serialization fails the "json" extra is simply
        // absent.
        checkoutHandler = new FragmentProfessionalAppointmentsList.CheckoutHandler() {
            @Override
            public void onCheckout(Appointment appointment) {
                Bundle b = new Bundle();
                EventBus.getDefault().postSticky(new CheckoutAppointmentEvent(appointment));
                Intent i = new Intent(getActivity(), WelcomeActivity.class);
                b.putInt("type", 51);
                i.putExtras(b);
                startActivityForResult(i, 51);
            }

            @Override
            public void onNoShow(Appointment appointment) {
                Bundle b = new Bundle();
                if (!Utility.isEmpty(appointment))
                    try {
                        b.putString("json", Utility.getObjectMapper().writeValueAsString(appointment));
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    }
                Intent i = new Intent(getActivity(), WelcomeActivity.class);
                b.putInt("type", 52);
                i.putExtras(b);
                startActivityForResult(i, 52);
            }
        };
        requestManager = Glide.with(this);
        // The adapter gets the same list instance, so changes to list show after
        // notifyDataSetChanged or setData.
        adapter = new BookingsAdapter(getContext(), R.layout.list_appointment, list, isAccount, currentType, requestManager, checkoutHandler);
        if (isAccount) {
            userId = AppSettings.getCurrentUserId();
            showUrl = "accounts/" + userId;
        } else {
            professionalId = AppSettings.getCurrentProUserId();
            showUrl = "professionals/" + professionalId;
        }

        listView.setAdapter(adapter);
        // Added after setAdapter and marked not selectable, so it is never passed to the click
        // listener.
        listView.addFooterView(progressBox, null, false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // Rows of type 5 act as a call-to-action that opens discovery for an account or a
                // WelcomeActivity flow for a professional; any other row opens the BookingDetail
                // screen with its booking id.
                if (list.get(pos).type == 5) {
                    if (isAccount)
                        EventBus.getDefault().post(new NavigateToDiscoveryViewEvent());
                    else {
                        Intent i = new Intent(getActivity(), WelcomeActivity.class);
                        i.putExtra("type", 42);
                        getParentFragment().startActivityForResult(i, 42);
                    }
                } else {
                    CalendarItem s = list.get(pos);
                    Intent intent = new Intent(getActivity(), PriviroReactActivity.class);
                    Bundle props = new Bundle();
                    props.putString("bookingId", s.id);
                    // artistPOV is the inverse of isAccount: true only when viewing as the
                    // professional.
                    if (isAccount)
                        props.putBoolean("artistPOV", false);
                    else
                        props.putBoolean("artistPOV", true);
                    intent.putExtra("bundle", props);
                    intent.putExtra("name", "BookingDetail");
                    startActivity(intent);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Working-hour rows are not Appointments, so the cast is skipped for
                // TYPE_PERSONAL.
                if (listView.getCount() > 0 && listView.getItemAtPosition(firstVisibleItem) != null && currentType != TYPE_PERSONAL) {
                    Appointment s = (Appointment) listView.getItemAtPosition(firstVisibleItem);
                    if (s.startMonth > 0) {
                        SimpleDateFormat df = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
                        Calendar getCal = Calendar.getInstance();
                        getCal.set(s.startYear, s.startMonth, s.startDay);
                    }
                }

                // Three rows of margin before the end. Example: 23 items with 8 visible gives temp
                // 12, so a page loads once the first visible position reaches 12.
                int temp = totalItemCount - visibleItemCount - 3;

                // Load the next page when the end of the list comes near
                boolean loadMore = (firstVisibleItem >= temp && temp > -3);
                if (loadMore && !isFinish && !isLoading && mobileVerified) {
                    // page is raised before the request, and loadAppointments lowers it again if
                    // getting the token fails.
                    page++;
                    isRefreshing = true;
                    loadAppointments(false, currentType);
                }
            }
        });
        // Tapping the offline error text hides it and retries from page 1.
        error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                error.setVisibility(View.GONE);
                loadAppointments(true, currentType);
            }
        });
        updateUI();
        return root;
    }

    /**
     * Re-reads the verification flag every time the fragment returns, then reuses existing rows
     * or, when toLoad is set and the user is verified, does a fresh load.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateUI();
        if (!Utility.isEmpty(list)) {
            displayEmptyState(false);
            adapter.notifyDataSetChanged();
        } else if (toLoad && mobileVerified) {
            toLoad = false;
            loadAppointments(true, currentType);
        }
        if (timer == null) {
            timer = new Handler();
            // Redraw the list every second
            r = new Runnable() {
                @Override
                public void run() {
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    timer.postDelayed(r, 1000);
                }
            };
            timer.postDelayed(r, 1000);
        }
    }

    /**
     * Public entry for callers outside this fragment; passing true restarts at page 1.
     */
    public void refreshList(boolean toClear) {
        loadAppointments(toClear, currentType);
    }

    /**
     * Shows either the verification prompt or the list. Only the verified branch goes on to load
     * data, which starts a first load when the list is empty.
     */
    public void updateUI() {
        mobileVerified = AppSettings.SPFUser.getValue("nov", false);
        if (mobileVerified) {
            verifyView.setVisibility(View.GONE);
            refreshList.setVisibility(View.VISIBLE);
            empty.setVisibility(View.VISIBLE);
            displayListOfAppointments();
        } else {
            verifyView.setVisibility(View.VISIBLE);
            refreshList.setVisibility(View.GONE);
            empty.setVisibility(View.GONE);

        }
    }

    /**
     * An empty list starts a full load. Otherwise, once every page is in, it only stops the
     * loading indicators.
     */
    public void displayListOfAppointments() {
        if (list.size() == 0) {
            loadAppointments(true, currentType);
        } else {
            if (isFinish) {
                isLoading = false;
                progress.setVisibility(View.GONE);
                refreshList.setRefreshing(false);
            }
        }
    }

    /**
     * Returns at once while a request is in flight, so repeated scroll or refresh triggers send
     * one request. On a clearing reload it empties the list and resets page to 1 and all paging
     * state before choosing the endpoint by type.
     */
    public void loadAppointments(final boolean clear, final int type) {
        if (isLoading) {
            return;
        }

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                if (isAccount)
                    userId = AppSettings.getCurrentUserId();
                else
                    professionalId = AppSettings.getCurrentProUserId();
                // Set only after the token arrives, so a second call made before the token arrives
                // is not blocked by the guard above.
                isLoading = true;
                // Posted to the refresh view so the spinner starts after layout; the running check
                // keeps it off after an offline failure.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (running)
                            refreshList.setRefreshing(true);
                    }
                };
                refreshList.post(runnable);
                if (clear) {
                    // The list is disabled while it is emptied, so no taps reach rows that are
                    // being removed.
                    listView.setEnabled(false);
                    list.clear();
                    adapter.notifyDataSetChanged();
                    listView.setEnabled(true);
                    page = 1;
                    isFinish = false;
                    isEmpty = false;
                    headerType = 0;
                }

                // The footer spinner shows only when paging onto existing rows; a first page
                // relies on the pull-to-refresh spinner instead.
                if (list.size() > 0)
                    progress.setVisibility(View.VISIBLE);
                else progress.setVisibility(View.GONE);
                if (type == TYPE_PERSONAL) {
                    Call<ResponseWrapper<List<WorkingHour>>> call = RestClient.get().getPersonalWorkingHours(accessToken, professionalId, page, result);
                    getListItems(call, type);
                } else {
                    Call<ResponseWrapper<List<Appointment>>> call;
                    if (type == TYPE_PENDING) {
                        call = RestClient.get().getPendingBookings(accessToken, professionalId, userId, null, page, result);
                    } else
                        call = RestClient.get().getCompletedBookings(accessToken, professionalId, userId, null, "asc", page, result);
                    getListItems(call, type);
                }
            }

            @Override
            public void failure(String msg) {
                // A token failure during paging undoes the page increment, so the next scroll asks
                // for the same page again.
                if (!clear) page--;
                Throwable throwable = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, throwable, true);
            }
        });
    }

    /**
     * Enqueues the prepared call asynchronously. Every path clears isLoading and the spinners when
     * the fragment is still attached; isAdded() skips all UI work once it has been detached.
     */
    private <T> void getListItems(final Call<ResponseWrapper<List<T>>> call, final int type) {
        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                call.enqueue(new retrofit2.Callback<ResponseWrapper<List<T>>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<List<T>>> call, Response<ResponseWrapper<List<T>>> response) {
                        if (isAdded()) {
                            isLoading = false;
                            progress.setVisibility(View.GONE);
                            refreshList.setRefreshing(false);
                            // Three outcomes: a successful body goes to prepareListing, a
                            // non-successful response shows the empty state and ends paging, and a
                            // null response ends paging and shows the retry text when offline.
                            if (!Utility.isEmpty(response))
                                if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                    List<T> calendarItems = response.body().getData();
                                    if (!Utility.isEmpty(calendarItems)) {
                                        displayEmptyState(false);
                                    }
                                    // Called even when the data list is empty, so prepareListing
                                    // decides whether to show the empty state.
                                    prepareListing(type, calendarItems);
                                } else {
                                    displayEmptyState(true);
                                    Utility.displayErrors(getActivity(), response, true);
                                    isFinish = true;
                                }
                            else {
                                isFinish = true;
                                Utility.displayErrors(getActivity(), null, false);
                                if (!Utility.getInstance().isNetworkAvailable()) {
                                    error.setVisibility(View.VISIBLE);
                                    // Passing null still runs the handler, which sets isFinish and
                                    // the empty state when the list has no rows.
                                    prepareListing(type, null);
                                    running = false;
                                    empty.setVisibility(View.GONE);

                                } else {
                                    error.setVisibility(View.GONE);

                                }
                            }
                        }
                    }


                    @Override
                    public void onFailure(Call<ResponseWrapper<List<T>>> call, Throwable t) {
                        if (isAdded()) {
                            if (!Utility.isEmpty(t))
                                t.printStackTrace();
                            // Network failures end paging, so scrolling does not retry;
                            // pull-to-refresh or the error text is needed to start again.
                            AppSettings.onFailure(getActivity(), 0, null, null, t, false);

                            isLoading = false;
                            progress.setVisibility(View.GONE);
                            refreshList.setRefreshing(false);
                            isFinish = true;
                            if (!Utility.getInstance().isNetworkAvailable()) {
                                error.setVisibility(View.VISIBLE);
                                running = false;
                                empty.setVisibility(View.GONE);
                            } else {
                                error.setVisibility(View.GONE);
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
     * Only toggles the empty-state box; the list and paging flags are left untouched.
     */
    public void displayEmptyState(boolean isEmpty) {
        empty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }


    /**
     * Converts raw items into display rows on a worker thread and appends them on the thread that
     * called this method. The Handler is created here without a Looper argument, so it binds to
     * this thread's Looper, which is why callers must be on the UI thread.
     */
    public <T> void prepareListing(final int type, final List<T> calendarItems) {
        Timber.d("Preparing list, type: " + type);
        final ArrayList<CalendarItem> useList = new ArrayList<>();
        // Message 0 means rows were built and go into the shared list; message 1 means the worker
        // threw, so paging stops and a generic error toast is shown.
        final android.os.Handler handle = new android.os.Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    list.addAll(useList);
                    adapter.setData(list);
                    // Checked after appending, so an empty page only counts as empty when no
                    // earlier page left rows in the list.
                    if (list.size() <= 0) {
                        Timber.d("Type: " + type + "list size is 0");
                        isFinish = true;
                        progress.setVisibility(View.GONE);
                        isEmpty = true;
                        empty.setVisibility(View.VISIBLE);
                        if (currentType == TYPE_PENDING) {
                            Appointment empty = new Appointment();
                            empty.type = 5;
                            empty.overrideEnable = true;
                            useList.add(empty);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Timber.d("Type: " + type + "list size is: " + useList.size());
                        empty.setVisibility(View.GONE);
                        // A page shorter than result marks the end: with result 10, a page of 7
                        // items sets isFinish, while a full page of 10 leaves paging open.
                        if (calendarItems == null || calendarItems.size() < result) {
                            isFinish = true;
                        }
                    }
                } else {
                    isFinish = true;
                    Toast.makeText(getActivity(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
                }

                isLoading = false;
                progress.setVisibility(View.GONE);
                refreshList.setRefreshing(false);
            }
        };

        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    Calendar cal = Calendar.getInstance();
                    int getYear = cal.get(Calendar.YEAR);
                    int getMonth = cal.get(Calendar.MONTH);
                    int getDay = cal.get(Calendar.DAY_OF_MONTH);

                    if (!Utility.isEmpty(calendarItems)) {
                        for (T calendarItem : calendarItems) {
                            if (type == TYPE_PERSONAL) {
                                WorkingHour workingHour = (WorkingHour) calendarItem;
                                // Working hours become type 1 rows with override enabled and a
                                // generated description; no header rows are added for them.
                                workingHour.type = 1;
                                workingHour.overrideEnable = true;
                                Utility.prepareBlockedWorkingHourDescription(workingHour);
                                useList.add(workingHour);
                            } else {
                                Appointment appointment = (Appointment) calendarItem;
                                // Only appointments without a masterId are listed; all others are
                                // skipped.
                                if (Utility.isEmpty(appointment.masterId)) {
                                    appointment = FragmentProfessionalAppointments.prepareAppointment(appointment);
                                    int currHeaderType;

                                    // Bookings are grouped by month; a header row starts each group
                                    currHeaderType = ((appointment.startYear == getYear && appointment.startMonth == getMonth) ? 1 : ((appointment.startYear == getYear && appointment.startMonth == getMonth) ? 2 : (appointment.startYear * 100000000 + (appointment.startMonth) * 10000)));
                                    if (headerType != currHeaderType) {
                                        headerType = currHeaderType;
                                        SimpleDateFormat df = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
                                        /* Display Header */
                                        Appointment header = new Appointment();
                                        header.type = 3;
                                        Calendar getCal = Calendar.getInstance();
                                        // The header text is the appointment's own start date
                                        // formatted as full month name and year in the device
                                        // locale.
                                        getCal.set(appointment.startYear, appointment.startMonth, appointment.startDay);
                                        header.desc = "" + df.format(getCal.getTime());
                                        useList.add(header);
                                    }
                                    useList.add(appointment);
                                }
                            }
                        }
                    }
                    // Sent only after the whole loop completes, so the handler never sees a partly
                    // built useList.
                    handle.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    handle.sendEmptyMessage(1);
                }
            }
        };

        // A fresh thread for each page; if pages were built at the same time, their handler
        // messages would append in completion order.
        Thread t = new Thread(r);
        t.start();
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    /**
     * The add action opens the WelcomeActivity flow with request code 42, and its result is
     * handled in onActivityResult.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            Intent i = new Intent(getActivity(), WelcomeActivity.class);
            i.putExtra("type", 42);
            startActivityForResult(i, 42);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("iddqd", "iddqd");
        // -1 is Activity.RESULT_OK, so any flow started here that reports success reloads the list
        // from page 1, whatever the request code.
        if (resultCode == -1) {
            loadAppointments(true, currentType);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Bound with the other views by ButterKnife.bind in onCreateView; it must not be used before
     * that.
     */
    @BindView(R.id.refreshList)
    SwipeRefreshLayout refreshList;
    /**
     * 1-based page number sent to the server, set to 1 on each clearing reload.
     */
    int page;
    String showUrl;
    String professionalId;
    boolean toLoad;

    /**
     * Stops the redraw loop and drops the Handler, so onResume creates a new one and the loop does
     * not run while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (timer != null) {
            timer.removeCallbacks(r);
            r = null;
            timer = null;
        }
    }

    /**
     * Volatile because the refresh view reads it inside a runnable posted to it; set false when a
     * load fails while offline.
     */
    volatile boolean running = true;


    /**
     * Unregisters before super.onStop, matching the register in onStart, so no event is delivered
     * to a stopped fragment.
     */
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
