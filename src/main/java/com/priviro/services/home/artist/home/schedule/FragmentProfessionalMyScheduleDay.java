/*
 * Shows one calendar day as a list that merges two server loads, and reloads it on swipe or after
 * a screen it opened returns RESULT_OK. onCreateView reads the arguments, wires the adapter and
 * calls loadDay. loadDay gets a token and then runs two loads at once: bookings, fetched page by
 * page, and blocked working hours, fetched as one page. Each load adds to its own list and ends in
 * onCallDone, and pendingCalls counts the loads still running. Only when both have finished is the
 * shown list rebuilt, sorted and handed to the adapter.
 */
package com.priviro.services.home.artist.home.schedule;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.PriviroReactActivity;
import com.priviro.services.R;
import com.priviro.services.event.CalendarItemSelectedEvent;
import com.priviro.services.event.CheckoutAppointmentEvent;
import com.priviro.services.event.PreloadCalendarItemEvent;
import com.priviro.services.home.artist.home.bookings.FragmentProfessionalAppointments;
import com.priviro.services.home.artist.home.bookings.FragmentProfessionalAppointmentsList;
import com.priviro.services.home.artist.home.bookings.ProfessionalAppointmentsAdapter;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.CalendarItem;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.Service;
import com.priviro.services.model.WorkingHour;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * One day of the professional's calendar (a page of {@link FragmentProfessionalMySchedule}): the
 * bookings that start on that day and the personal time blocked over it, in order of time. Tapping a
 * booking opens it, a past unpaid one can be checked out from its row, and a blocked time opens its
 * details. When the calendar is used to pick a date ("choose"/"toReturn"), a button returns the day at a time set on a clock.
 *
 * <p>Arguments: "proId", "year", "month" (0-based), "day", and the calendar's "choose"/"toReturn".
 */
public class FragmentProfessionalMyScheduleDay extends Fragment {

    /**
     * Sent both as the request code and as the "type" extra of the checkout screen;
     * onActivityResult reloads on any RESULT_OK whatever the request code.
     */
    private static final int CODE_CHECKOUT = 51;
    /**
     * Page size for both requests; a bookings page holding this many rows is taken to mean another
     * page may follow.
     */
    private static final int RESULTS = 100;

    private int year, month, day;
    private String proId;
    private boolean choose;
    /**
     * Set only through create and not placed in the arguments bundle; a non-null value switches on
     * choose mode in readArguments.
     */
    private Service service;

    private SwipeRefreshLayout refresh;
    private ListView listView;
    private TextView emptyView;

    /**
     * The adapter's backing list; only onCallDone rewrites it, after both loads finish, so rows
     * are never shown half loaded.
     */
    private final ArrayList<CalendarItem> list = new ArrayList<>();
    private ProfessionalAppointmentsAdapter adapter;

    /**
     * Loads still outstanding in the current reload; while above zero, loadDay ignores new
     * requests. The two lists below collect that reload's results until onCallDone merges them.
     */
    private int pendingCalls;
    private List<CalendarItem> loadedBookings;
    private List<CalendarItem> loadedBlocks;

    public static FragmentProfessionalMyScheduleDay create(Bundle b, Service s) {
        FragmentProfessionalMyScheduleDay fragment = new FragmentProfessionalMyScheduleDay();
        fragment.service = s;
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before the views are set up, because choose decides whether the select button
        // is wired and the date drives both filters.
        readArguments();

        View root = inflater.inflate(R.layout.frame_professional_my_schedule_day, container, false);
        refresh = (SwipeRefreshLayout) root.findViewById(R.id.schedule_day_refresh);
        listView = (ListView) root.findViewById(R.id.schedule_day_list);
        emptyView = (TextView) root.findViewById(R.id.schedule_day_empty);
        Button select = (Button) root.findViewById(R.id.schedule_day_select);

        refresh.setColorSchemeResources(R.color.pink500);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDay();
            }
        });

        // The checkout handler posts the appointment as a sticky event before starting the screen,
        // so the event is still there for the screen to read after it starts.
        adapter = new ProfessionalAppointmentsAdapter(this, R.layout.list_appointment, list, false, 0,
                Glide.with(this), new FragmentProfessionalAppointmentsList.CheckoutHandler() {
                    @Override
                    public void onCheckout(Appointment apt) {
                        EventBus.getDefault().postSticky(new CheckoutAppointmentEvent(apt));
                        Intent i = new Intent(getActivity(), WelcomeActivity.class);
                        i.putExtra("type", CODE_CHECKOUT);
                        startActivityForResult(i, CODE_CHECKOUT);
                    }

                    @Override
                    public void onNoShow(Appointment apt) {
                    }
                });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes list directly because list is the adapter's data.
                openItem(list.get(position));
            }
        });

        if (choose) {
            select.setVisibility(View.VISIBLE);
            select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnDay();
                }
            });
        }

        loadDay();
        return root;
    }

    private void readArguments() {
        Bundle b = getArguments();
        // Each date part falls back to today on its own when its argument is missing; month is
        // 0-based, as in Calendar.MONTH.
        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH);
        day = today.get(Calendar.DAY_OF_MONTH);
        if (b != null) {
            year = b.getInt("year", year);
            month = b.getInt("month", month);
            day = b.getInt("day", day);
            proId = b.getString("proId");
            // Choose mode turns on when either flag is set or a Service was passed to create.
            choose = b.getBoolean("choose") || b.getBoolean("toReturn") || service != null;
        }
        // With no proId, including when there are no arguments at all, the current professional's
        // id is used.
        if (Utility.isEmpty(proId)) {
            proId = AppSettings.getCurrentProUserId();
        }
    }

    /** (Re)loads the day's bookings and blocked times. The calendar calls it when its pages refresh. */
    public void loadDay() {
        // Skips the load when the fragment is not attached, has no views yet, or a reload is
        // already running.
        if (!isAdded() || refresh == null || pendingCalls > 0) {
            return;
        }

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {
                // The fragment may have been detached while the token was being fetched.
                if (!isAdded()) {
                    return;
                }
                // The counter is set to 2 before either request starts: one for the blocked hours
                // and one for the whole bookings chain, however many pages it takes.
                pendingCalls = 2;
                loadedBookings = new ArrayList<>();
                loadedBlocks = new ArrayList<>();
                refresh.setRefreshing(true);

                loadBookingsPage(accessToken, 1);

                // Only the first page of up to RESULTS working hours is asked for; unlike
                // bookings, no further pages are fetched.
                RestClient.get().getPersonalWorkingHours(accessToken, proId, 1, RESULTS)
                        .enqueue(new Callback<ResponseWrapper<List<WorkingHour>>>() {
                            @Override
                            public void onResponse(Call<ResponseWrapper<List<WorkingHour>>> call, Response<ResponseWrapper<List<WorkingHour>>> response) {
                                if (!Utility.isEmpty(response) && response.isSuccessful() && !Utility.isEmpty(response.body())
                                        && !Utility.isEmpty(response.body().getData())) {
                                    for (WorkingHour workingHour : response.body().getData()) {
                                        // Tagging each entry as TYPE_BLOCK is what makes openItem
                                        // send it to the blocked-time screen.
                                        workingHour.type = CalendarItem.TYPE_BLOCK;
                                        workingHour.overrideEnable = true;
                                        Utility.prepareBlockedWorkingHourDescription(workingHour);
                                        // A block is kept when this day falls anywhere in its
                                        // start-to-end range, whereas a booking must start on this
                                        // day.
                                        if (coversThisDay(workingHour)) {
                                            loadedBlocks.add(workingHour);
                                        }
                                    }
                                }
                                // onCallDone runs on every path, including an empty or failed
                                // response, so this load always gives back its count.
                                onCallDone();
                            }

                            @Override
                            public void onFailure(Call<ResponseWrapper<List<WorkingHour>>> call, Throwable t) {
                                Timber.e(t, "Could not load the day's blocked hours");
                                onCallDone();
                            }
                        });
            }

            @Override
            public void failure(String msg) {
                if (isAdded()) {
                    Utility.displayErrors(getActivity(), null, new Throwable(msg), true);
                }
            }
        });
    }

    private void loadBookingsPage(final String accessToken, final int page) {
        // Days before today load completed bookings in ascending order, while today and later load
        // pending ones. No date range is sent, so pages cover all bookings and the day is filtered
        // here.
        Call<ResponseWrapper<List<Appointment>>> bookingsCall = isBeforeToday()
                ? RestClient.get().getCompletedBookings(accessToken, proId, null, null, "asc", page, RESULTS)
                : RestClient.get().getPendingBookings(accessToken, proId, null, null, page, RESULTS);
        bookingsCall.enqueue(new Callback<ResponseWrapper<List<Appointment>>>() {
            @Override
            public void onResponse(Call<ResponseWrapper<List<Appointment>>> call, Response<ResponseWrapper<List<Appointment>>> response) {
                if (!Utility.isEmpty(response) && response.isSuccessful() && !Utility.isEmpty(response.body())
                        && !Utility.isEmpty(response.body().getData())) {
                    for (Appointment appointment : response.body().getData()) {
                        if (!Utility.isEmpty(appointment.masterId)) {
                            continue;
                        }
                        // The prepared object replaces the original before the date test, so
                        // startsOnThisDay reads the prepared fields.
                        appointment = FragmentProfessionalAppointments.prepareAppointment(appointment);
                        if (startsOnThisDay(appointment)) {
                            loadedBookings.add(appointment);
                        }
                    }
                    // A full page fetches the next one and returns without onCallDone, so the
                    // chain keeps its single count. For example, 230 bookings arrive as pages of
                    // 100, 100 and 30, and onCallDone runs only after the third. If the fragment
                    // is detached, the chain stops and falls through to onCallDone.
                    if (response.body().getData().size() >= RESULTS && isAdded()) {
                        loadBookingsPage(accessToken, page + 1);
                        return;
                    }
                } else if (isAdded()) {
                    Utility.displayErrors(getActivity(), response, false);
                }
                onCallDone();
            }

            @Override
            public void onFailure(Call<ResponseWrapper<List<Appointment>>> call, Throwable t) {
                Timber.e(t, "Could not load the day's bookings");
                if (isAdded()) {
                    Utility.displayErrors(getActivity(), null, t, false);
                }
                onCallDone();
            }
        });
    }

    private void onCallDone() {
        // The first load to finish only decrements the counter; the second one to finish goes on
        // to build the list.
        pendingCalls--;
        // If the fragment was detached, the loaded lists are dropped without touching any view.
        if (pendingCalls > 0 || !isAdded()) {
            return;
        }
        pendingCalls = 0;

        list.clear();
        // Blocks are added before bookings, and Collections.sort is stable, so a block and a
        // booking at the same time keep the block first.
        list.addAll(loadedBlocks);
        list.addAll(loadedBookings);
        Collections.sort(list, new Comparator<CalendarItem>() {
            @Override
            public int compare(CalendarItem a, CalendarItem b) {
                // All-day items come first; the rest are ordered by minutes since midnight, for
                // example 9:30 is 570 and comes before 14:00, which is 840.
                if (a.isAllDay != b.isAllDay) {
                    return a.isAllDay ? -1 : 1;
                }
                return (a.startHour * 60 + a.startMin) - (b.startHour * 60 + b.startMin);
            }
        });
        adapter.notifyDataSetChanged();

        refresh.setRefreshing(false);
        // The empty label shows only when both loads produced nothing for this day.
        emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private int dayKey(int y, int m, int d) {
        // Packs a date into one int that orders like the date, since month and day stay below 100.
        // Month is 0-based, so the sixth day of March in year Y gives Y*10000 + 206.
        return y * 10000 + m * 100 + d;
    }

    private boolean startsOnThisDay(CalendarItem item) {
        return item.startYear == year && item.startMonth == month && item.startDay == day;
    }

    private boolean coversThisDay(CalendarItem item) {
        int thisDay = dayKey(year, month, day);
        int start = dayKey(item.startYear, item.startMonth, item.startDay);
        // An endYear of 0 means the item has no end date, so it covers only its start day.
        int end = item.endYear == 0 ? start : dayKey(item.endYear, item.endMonth, item.endDay);
        return start <= thisDay && thisDay <= end;
    }

    private boolean isBeforeToday() {
        Calendar today = Calendar.getInstance();
        return dayKey(year, month, day) < dayKey(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    private void openItem(CalendarItem item) {
        // The item's type chooses the screen. A blocked time opens WelcomeActivity with type 108
        // and the item preloaded through a sticky event. A booking opens the React "BookingDetail"
        // screen as seen by the professional.
        if (item.type == CalendarItem.TYPE_BLOCK) {
            Intent intent = new Intent(getActivity(), WelcomeActivity.class);
            intent.putExtra("type", 108);
            intent.putExtra("booking_id", item.id);
            EventBus.getDefault().postSticky(new PreloadCalendarItemEvent(item));
            // Whatever the request code, a RESULT_OK from this screen reloads the day in
            // onActivityResult.
            startActivityForResult(intent, FragmentProfessionalAppointmentsList.CODE_DOESNT_MATTER);
        } else {
            EventBus.getDefault().postSticky(new CalendarItemSelectedEvent(item));
            Bundle props = new Bundle();
            props.putBoolean("artistPOV", true);
            props.putString("bookingId", item.id);
            Intent intent = new Intent(getActivity(), PriviroReactActivity.class);
            intent.putExtra("bundle", props);
            intent.putExtra("name", "BookingDetail");
            startActivityForResult(intent, FragmentProfessionalAppointmentsList.CODE_DOESNT_MATTER);
        }
    }

    /** Picking a date: the time is set on a clock (from the one asked for, else noon), then the day and its start go back
     * to whoever opened the calendar. */
    private void returnDay() {
        // The startH and startM arguments preset the clock, defaulting to 12:00; the last argument
        // false gives a 12-hour clock.
        Bundle b = getArguments() != null ? getArguments() : new Bundle();
        new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                Intent data = new Intent();
                data.putExtra("year", year);
                data.putExtra("month", month);
                data.putExtra("day", day);
                data.putExtra("startH", hour);
                data.putExtra("startM", minute);
                // Month is stored 0-based, so it gets 1 added for the text; for example month 0,
                // day 7 at 9:05 gives "YYYY-01-07 09:05:00".
                data.putExtra("start", String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00", year, month + 1, day, hour, minute));
                // The result goes to the hosting activity, which then finishes and closes the
                // calendar.
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }, b.getInt("startH", 12), b.getInt("startM", 0), false).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result, from checkout or from a detail screen, reloads the day to show
        // the changes.
        if (resultCode == Activity.RESULT_OK) {
            loadDay();
        }
    }
}
