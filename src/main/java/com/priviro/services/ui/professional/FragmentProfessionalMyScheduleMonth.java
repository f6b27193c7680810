/*
 * Shows a scrolling month-by-month calendar of open booking slots for a professional's chosen
 * services, and opens a booking screen for a day the user picks. checkBundle reads the
 * professional id, service ids, service details and an optional deal end from the arguments.
 * loadHours then fetches one month of slots and merges them into monthList, keyed by date. It adds
 * a month label row and one row per calendar week to list, and refreshes the adapter, which shares
 * both collections. The scroll listener moves month and year forward and calls loadHours again
 * until isFinish is set. Tapping a date that has slots starts BookActivity, and when that returns
 * RESULT_OK the host activity finishes with RESULT_OK as well.
 */
package com.priviro.services.ui.professional;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.priviro.services.AppSettings;
import com.priviro.services.BookActivity;
import com.priviro.services.R;
import com.priviro.services.adapter.MonthAdapter;
import com.priviro.services.model.MonthRow;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.SlotWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentProfessionalMyScheduleMonth extends Fragment {

    ListView listView;
    MonthAdapter adapter;

    /**
     * Maps each date key, split on "-" into year, month and day, to its sorted slot strings. The
     * adapter holds this same map, so it is changed in place and never replaced.
     */
    HashMap<String, ArrayList<String>> monthList;
    /**
     * Rows for the adapter: for each loaded month, a label row followed by one row per calendar
     * week.
     */
    ArrayList<MonthRow> list;

    Bundle b;
    Calendar c;

    ProgressBar progress;
    LinearLayout progressLayout;

    /**
     * month is 1-based, unlike Calendar.MONTH.
     */
    int month, year, day;

    String proId;
    boolean isLoading;

    TextView services, servicesDesc;

    String service_name;
    double service_price;
    int service_duration;

    int bookingLeadTime;
    int bookingDuration;

    /**
     * Its first whitespace-separated token is read as a year-month-day date with "-" separators.
     */
    private String serviceIds;
    private String dealEndAt;

    /**
     * Once true, scrolling stops asking for further months; it is set when a response is
     * unsuccessful or empty, or when the call fails.
     */
    boolean isFinish;
    int initPos;

    public static FragmentProfessionalMyScheduleMonth create(Bundle b) {
        FragmentProfessionalMyScheduleMonth t = new FragmentProfessionalMyScheduleMonth();
        t.setArguments(b);
        return t;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        isLoading = false;

        getActivity().setTitle(R.string.frame_title_select_date);

        View root = inflater.inflate(R.layout.frame_booking_month, container, false);

        // Existing collections are cleared rather than replaced when the view is rebuilt, so
        // months loaded earlier are not shown twice.
        if (monthList == null)
            monthList = new VaniHashMap<>();

        else
            monthList.clear();

        if (list == null)
            list = new ArrayList<>();
        else
            list.clear();

        services = (TextView) root.findViewById(R.id.services);
        servicesDesc = (TextView) root.findViewById(R.id.services_desc);

        listView = (ListView) root.findViewById(R.id.list);
        // The footer spinner is built in code and added below the rows; loadHours shows it while a
        // month is loading.
        progressLayout = new LinearLayout(getActivity());
        progress = new ProgressBar(getActivity());

        progressLayout.setGravity(Gravity.CENTER);
        progressLayout.addView(progress);

        adapter = new MonthAdapter(getActivity(), 0, list, monthList, new OnDateClick() {
            @Override
            public void onDateClick(String date) {
                if (getActivity() instanceof BookActivity) {

                    // Only works inside BookActivity, and only for dates that have at least one
                    // slot; other taps do nothing.
                    if (!monthList.containsKey(date) || monthList.get(date).size() == 0) {
                        return;
                    }

                    // The date key is split into year, month and day numbers; parseInt drops
                    // leading zeros, so "07" becomes 7.
                    String[] getDate = date.split("-");
                    // b is the fragment's own argument Bundle, so these values are written into
                    // the arguments and passed on with any other keys already in them.
                    b.putInt("year", Integer.parseInt(getDate[0]));
                    b.putInt("month", Integer.parseInt(getDate[1]));
                    b.putInt("day", Integer.parseInt(getDate[2]));

                    if (!Utility.isEmpty(monthList.get(date))) {
                        try {
                            // The day's slot list is passed as JSON text under "getTime"; if
                            // serialization fails, the key is simply left out.
                            b.putString("getTime", Utility.getObjectMapper().writeValueAsString(monthList.get(date)));
                        } catch (JsonProcessingException e) {
                            e.printStackTrace();
                        }
                    }

                    Intent i = new Intent(getActivity(), BookActivity.class);
                    i.putExtras(b);
                    // 11002 is also the request code that onActivityResult checks.
                    i.putExtra("type", 11002);

                    trackHasDate(getActivity(), proId);
                    startActivityForResult(i, 11002);
                }
            }
        });
        listView.addFooterView(progressLayout);
        listView.setAdapter(adapter);

        c = Calendar.getInstance(Locale.getDefault());

        // Must run after services and servicesDesc are found, because checkBundle writes text into
        // them.
        checkBundle();

        // Paging starts from the current month.
        month = c.get(Calendar.MONTH) + 1;
        year = c.get(Calendar.YEAR);

        loadHours(month, year);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the first visible row is within three rows of the last screenful; for
                // example, with 20 rows (footer included) and 8 visible, it fires from row 9 on.
                // On a short list it also fires straight after layout, so months keep loading
                // until the screen is full or paging stops.
                if (firstVisibleItem >= (totalItemCount - visibleItemCount - 3)) {

                    if (isFinish || isLoading)
                        return;

                    // Advancing through the Calendar handles the year change: month 12 of a year
                    // becomes month 1 of the next.
                    c.set(Calendar.MONTH, month - 1);
                    c.set(Calendar.YEAR, year);
                    c.add(Calendar.MONTH, 1);

                    month = c.get(Calendar.MONTH) + 1;
                    year = c.get(Calendar.YEAR);
                    loadHours(month, year);
                }
            }
        });

        return root;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A completed booking further down closes this screen too, passing RESULT_OK back to
        // whoever started it.
        if (requestCode == 11002 && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static void trackHasDate(Activity act, String proId) {
    }

    public void loadHours(final int month, final int year) {

        // Takes the year and month from the deal end's date. A request for a later month returns
        // early; for example, a deal ending in month 5 blocks month 6 of the same year. isFinish
        // is not set here, so each later scroll returns at this point again.
        if (!Utility.isEmpty(dealEndAt)) {
            String[] split = dealEndAt.split("\\s+");
            String[] splitDate = split[0].split("-");

            int dealEndMonth = Integer.parseInt(splitDate[1]);
            int dealEndYear = Integer.parseInt(splitDate[0]);

            // stop once the requested month lies after the deal's end
            if (dealEndYear < year || (dealEndYear == year && dealEndMonth < month)) {
                return;
            }
        }

        // Without a professional id nothing loads; isLoading keeps a second request from starting
        // while one is running.
        if (proId == null || isLoading)
            return;

        AppSettings.getAccessToken(new GetTokenCallback() {
            @Override
            public void success(String accessToken) {

                isLoading = true;
                progress.setVisibility(View.VISIBLE);

                Map<String, String> map = new VaniHashMap<>();
                map.put("access_token", accessToken);
                map.put("services", serviceIds);

                // Asks for the month starting on its first day, zero-padded as year-month-01.
                map.put("date", String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month, 1));

                if (!Utility.isEmpty(dealEndAt)) {
                    // Only the date part of the deal end is sent as end_date.
                    map.put("end_date", dealEndAt.split("\\s+")[0]);
                }

                RestClient.get().getMonthlyOpenSlots(proId, map).enqueue(new Callback<ResponseWrapper<SlotWrapper>>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper<SlotWrapper>> call, Response<ResponseWrapper<SlotWrapper>> response) {

                        progress.setVisibility(View.GONE);
                        isLoading = false;

                        // Any unsuccessful response, empty body or missing response sets isFinish
                        // and stops paging; an empty data object changes nothing.
                        if (!Utility.isEmpty(response) && response.isSuccessful() && !Utility.isEmpty(response.body())) {

                            SlotWrapper wrapper = response.body().getData();
                            // Lowest day number that has at least one slot; 0 means no day has
                            // any.
                            int firstAvailableDay = 0;

                            if (!Utility.isEmpty(wrapper)) {

                                Map<String, List<String>> days = wrapper.slots;
                                // The page's month and year come from the first key in iteration
                                // order; later keys do not change them.
                                int currMonth = 0;
                                int currYear = 0;

                                for (String key : days.keySet()) {

                                    if (currMonth == 0) {
                                        String[] keySplit = key.split("-");

                                        currMonth = Integer.parseInt(keySplit[1]);
                                        currYear = Integer.parseInt(keySplit[0]);
                                    }

                                    if (!monthList.containsKey(key)) {
                                        monthList.put(key, new ArrayList<String>());
                                    }

                                    ArrayList<String> getList = monthList.get(key);
                                    // Clearing before refilling means a reloaded date has its
                                    // slots replaced rather than added to.
                                    getList.clear();

                                    List<String> array = days.get(key);

                                    for (int i = 0; i < array.size(); i++) {
                                        getList.add(array.get(i));
                                    }

                                    Collections.sort(getList);

                                    if (array.size() > 0) {
                                        // Characters from index 8 on are the day part after the
                                        // year and month, so a key ending in "-09" gives 9.
                                        int currDay = Integer.parseInt(key.substring(8));

                                        if (firstAvailableDay == 0 || firstAvailableDay > currDay)
                                            firstAvailableDay = currDay;
                                    }
                                }

                                // Stores the first open day in c; paging then resets c's month and
                                // year from the fields before stepping.
                                if (firstAvailableDay != 0)
                                    c.set(Calendar.DAY_OF_MONTH, firstAvailableDay);

                                if (currMonth != 0) {
                                    // The month the server returned replaces the requested one, so
                                    // the next scroll continues from there.
                                    FragmentProfessionalMyScheduleMonth.this.month = currMonth;
                                    FragmentProfessionalMyScheduleMonth.this.year = currYear;

                                    // calC is set to the 1st of the page's month, so that its
                                    // weekday and month length can be read.
                                    Calendar calC = Calendar.getInstance();
                                    calC.set(Calendar.DAY_OF_MONTH, 1);
                                    calC.set(Calendar.MONTH, currMonth - 1);
                                    calC.set(Calendar.YEAR, currYear);

                                    MonthRow topMonth = new MonthRow();
                                    topMonth.isLabel = true;
                                    // The label row stores a 0-based month, while the week rows
                                    // below store the 1-based one.
                                    topMonth.month = currMonth - 1;
                                    topMonth.year = currYear;

                                    list.add(topMonth);

                                    // DAY_OF_WEEK is 1 for Sunday, so offset is the number of
                                    // blank cells before the 1st in a week starting on Sunday; a
                                    // month starting on Wednesday (4) gets offset 3.
                                    int offset = calC.get(Calendar.DAY_OF_WEEK) - 1;
                                    int maxOffset = calC.getActualMaximum(Calendar.DAY_OF_MONTH);

                                    Log.v("month", "month: " + currMonth + " +1 = " + topMonth.month);
                                    Log.v("year", "year: " + currYear);
                                    Log.v("offset", "offset: " + offset);
                                    Log.v("maxOffset", "maxOffset: " + maxOffset);

                                    // One row per seven cells. With offset 3 and 31 days there are
                                    // 34 cells, giving i = 0, 7, 14, 21, 28 and five rows whose
                                    // start values are -3, 4, 11, 18 and 25. A negative start
                                    // marks the leading blanks, and only the first row carries the
                                    // offset.
                                    for (int i = 0; i < offset + maxOffset; i += 7) {

                                        Log.v("i", "i: " + i);

                                        MonthRow r = new MonthRow();
                                        r.month = currMonth;
                                        r.year = currYear;

                                        if (i == 0)
                                            r.offset = offset;

                                        r.start = i - offset;
                                        r.maxOffset = maxOffset;
                                        list.add(r);
                                    }
                                }

                                // Called after all new rows are added, so the adapter shows the
                                // whole month at once.
                                adapter.notifyDataSetChanged();
                            }
                        } else
                            isFinish = true;

                    }

                    @Override
                    public void onFailure(Call<ResponseWrapper<SlotWrapper>> call, Throwable t) {

                        progress.setVisibility(View.GONE);
                        isLoading = false;
                        // Any network failure ends paging for the life of this view.
                        isFinish = true;

                        if (!Utility.isEmpty(t))
                            t.printStackTrace();

                        Utility.displayErrors(getActivity(), null, t, false);
                    }
                });


            }

            @Override
            public void failure(String msg) {
                // Runs before isLoading or the spinner are set, so there is nothing to reset.
                Throwable t = new Throwable(msg);
                Utility.displayErrors(getActivity(), null, t, true);
            }
        });

    }

    /**
     * Callback the adapter uses to pass the tapped date key back to this fragment.
     */
    public interface OnDateClick {
        void onDateClick(String date);
    }

    /**
     * Without arguments only proId is cleared, which stops loadHours from loading anything. The
     * "duration" value fills both bookingDuration and service_duration.
     */
    public void checkBundle() {
        b = getArguments();

        if (b == null)
            proId = null;
        else {
            proId = b.getString("proId");

            bookingLeadTime = b.getInt("booking_lead_time");
            bookingDuration = b.getInt("duration");

            serviceIds = b.getString("service_ids");
            service_name = b.getString("service_name");
            service_price = b.getDouble("service_price");
            service_duration = b.getInt("duration");

            // dealEndAt changes only when the key is present; otherwise it keeps its current
            // value.
            if (b.containsKey("deal_end_at")) {
                dealEndAt = b.getString("deal_end_at");
            }

            services.setText(service_name);
            services.setSelected(true);

            // Uses the default locale; a price of 45.5 and a duration of 60 show as "$45.50, 60
            // mins".
            servicesDesc.setText(String.format("$%.02f, %d mins", service_price, service_duration));
        }
    }
}
