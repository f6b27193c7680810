/*
 * Lets a professional manage their available hours as two paginated lists: recurring weekly slots
 * (the day tab) and one-off date ranges (the date tab). Each list is fetched a page at a time from
 * the server and redrawn into one shared table. The tab in use is tracked by isChecked and
 * tableNum. The single isLoading flag allows only one create, delete or fetch request at a time.
 * Adding or deleting an entry re-fetches the current list from page one. The nested picker dialogs
 * write their result straight into the form fields and reset the static isDialogOpen flag that
 * keeps a second picker from opening.
 */
package com.priviro.services.home.settings.artist;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.model.WorkingHour;
import com.priviro.services.network.RestClient;
import com.priviro.services.ui.professional.FragmentProfessionalServiceRules;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.ObservableScrollView;
import com.priviro.services.view.ScrollViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ScrollViewListener so that scrolling to the end of the list loads the next page of
 * the table currently shown.
 */
public class FragmentProfessionalWorkingHours extends Fragment implements ScrollViewListener {

    /**
     * These values are what tableNum holds and also the indexes into pages and lastPages, so DATE
     * must stay 0 and DAY 1. Other code compares tableNum with the literals 0 and 1.
     */
    private static final int DATE = 0;
    private static final int DAY = 1;

    RelativeLayout dayBox, dateBox;

    LinearLayout topBox;
    TextView dayTab, dateTab;

    /**
     * Weekly entries for the day tab. It is null only before the view is first built, and
     * onCreateView uses that null to tell a first creation from a view rebuilt on a reused
     * fragment.
     */
    ArrayList<WorkingHour> workingHourList;
    /**
     * One-off date entries. setChecked creates this list the first time the date tab is chosen,
     * and it must exist before getWorkingHours clears it for a date fetch.
     */
    ArrayList<WorkingHour> dateWorkingHourList;

    String[] dayUnit, monthUnit;

    /**
     * isChecked is true while the day tab is active. isLoading is set while any network request is
     * in flight and blocks new ones. isIntro comes from the fragment arguments.
     */
    boolean isChecked, isLoading, isIntro;
    /**
     * Holds DATE or DAY and selects which list, progress bar and page counters the shared table
     * and the fetch code use.
     */
    int tableNum = 0;

    ProgressBar progress, dateProgress;

    View introStep;
    Button next;

    //Day
    TableLayout table;
    Spinner day;
    EditText start, end;
    Button add;

    View.OnClickListener deleteListener;

    LayoutInflater inflater;

    //Date
    EditText dateStart, dateEnd, dateTimeStart, dateTimeEnd;
    Button dateAdd;


    private static final int THRESHOLD = 10;
    ObservableScrollView observableScrollView;
    /**
     * Per-table paging state indexed by DATE and DAY: pages is the last page requested, lastPages
     * is the server's last page, and 0 means not yet known.
     */
    private final int[] pages = new int[2], lastPages = new int[2];

    /**
     * Static so the nested static picker fragments can reset it when they close. It stops a quick
     * second tap from stacking another picker on top of an open one.
     */
    static boolean isDialogOpen = false;

    /**
     * Stores isIntro in the arguments bundle, which onCreateView reads back. The flag therefore
     * survives the fragment being recreated by the framework.
     */
    public static FragmentProfessionalWorkingHours create(boolean isIntro) {
        FragmentProfessionalWorkingHours fragment = new FragmentProfessionalWorkingHours();
        Bundle b = new Bundle();
        b.putBoolean("isIntro", isIntro);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset on every view build, because the fragment instance and its fields can outlive a
        // previous view, for example when it comes back from the back stack.
        isLoading = false;
        isDialogOpen = false;
        setHasOptionsMenu(true);
        getActivity().setTitle(R.string.frame_title_working_hours);
        View root = inflater.inflate(R.layout.frame_professional_working_hours, container, false);

        introStep = root.findViewById(R.id.introStep);
        topBox = (LinearLayout) root.findViewById(R.id.top);
        dayTab = (TextView) root.findViewById(R.id.isDay);
        dayTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the tab actually changes, so tapping the active tab does not
                // redraw or refetch.
                if (!isChecked) { isChecked = true; setChecked(); }
            }
        });
        dateTab = (TextView) root.findViewById(R.id.isDate);
        dateTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChecked) { isChecked = false; setChecked(); }
            }
        });
        dayBox = (RelativeLayout) root.findViewById(R.id.add_day_box);
        dateBox = (RelativeLayout) root.findViewById(R.id.add_date_box);
        progress = (ProgressBar) root.findViewById(R.id.progress);
        dateProgress = (ProgressBar) root.findViewById(R.id.date_progress);
        next = (Button) root.findViewById(R.id.next);

        dayUnit = getActivity().getResources().getStringArray(R.array.day_unit_array);
        monthUnit = getActivity().getResources().getStringArray(R.array.month_unit_array);

        table = (TableLayout) root.findViewById(R.id.table);
        day = (Spinner) root.findViewById(R.id.day);
        start = (EditText) root.findViewById(R.id.start);
        end = (EditText) root.findViewById(R.id.end);
        add = (Button) root.findViewById(R.id.add);

        observableScrollView = (ObservableScrollView) root.findViewById(R.id.scroll);
        observableScrollView.setScrollViewListener(this);

        dateStart = (EditText) root.findViewById(R.id.date_start);
        dateEnd = (EditText) root.findViewById(R.id.date_end);
        dateTimeStart = (EditText) root.findViewById(R.id.date_time_start);
        dateTimeEnd = (EditText) root.findViewById(R.id.date_time_end);
        dateAdd = (Button) root.findViewById(R.id.date_add);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createWorkingHours(DAY);
            }
        });
        dateAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createWorkingHours(DATE);
            }
        });

        // The start fields open a picker seeded from their own text. The end fields also pass the
        // matching start field, so an empty end picker opens at the chosen start time.
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDialogOpen) {
                    isDialogOpen = true;
                    showTimePickerDialog((EditText) v);
                }
            }
        });
        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDialogOpen) {
                    isDialogOpen = true;
                    showTimePickerDialog((EditText) v, start);
                }
            }
        });
        dateTimeStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDialogOpen) {
                    isDialogOpen = true;
                    showTimePickerDialog((EditText) v);
                }
            }
        });
        dateTimeEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDialogOpen) {
                    isDialogOpen = true;
                    showTimePickerDialog((EditText) v, dateTimeStart);
                }
            }
        });
        // Passing dateEnd makes the start-date picker copy the picked date into the end field as
        // well, so a one-day range needs only one pick.
        dateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDialogOpen) {
                    isDialogOpen = true;
                    showDatePickerDialog((EditText) v, dateEnd);
                }
            }
        });
        dateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDialogOpen) {
                    isDialogOpen = true;
                    showDatePickerDialog((EditText) v, null);
                }
            }
        });

        // Defaults to false when no arguments were supplied.
        isIntro = false;
        Bundle b = getArguments();
        if (b != null) {
            isIntro = b.getBoolean("isIntro");
        }

        // In the onboarding flow the tab strip is hidden, so only the day table is reachable
        // there, and a Next button moves on to the service rules step.
        if (isIntro) {
            topBox.setVisibility(View.GONE);
            introStep.setVisibility(View.VISIBLE);
            next.setText(getString(R.string.professional_next));
            next.setEnabled(true);
            next.setVisibility(View.VISIBLE);
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAdded()) {
                        // With no rows in the table the user must confirm before moving on. With
                        // rows, the flow continues at once.
                        if (table.getChildCount() <= 0) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.service_hours_zero_warning_title)
                                    .setMessage(R.string.service_hours_zero_warning_desc)
                                    .setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            gotoNext();
                                        }
                                    })
                                    .setNegativeButton(R.string.no_btn, null)
                                    .show();
                        } else {
                            gotoNext();
                        }
                    }
                }
            });
        }
        else {
            next.setVisibility(View.GONE);
        }

        // On the first build the day tab is selected and page one is loaded. On a rebuilt view the
        // cached list is redrawn without a network call, keeping the tab that was active.
        if (workingHourList == null) {
            Log.v("HOURS", "HOUSE NULL");
            workingHourList = new ArrayList<>();
            dayBox.setVisibility(View.VISIBLE);
            dateBox.setVisibility(View.GONE);
            tableNum = 0;
            isChecked = true;
            // setChecked sets tableNum to DAY and draws the still-empty list. The
            // populateTable(true) call after it then starts the fetch of page one.
            setChecked();
            populateTable(true);
        }
        else if (isChecked) {
            Log.v("HOURS", "HOUSE isDay");
            dayBox.setVisibility(View.VISIBLE);
            dateBox.setVisibility(View.GONE);
            populateTable(false);
        }
        else {
            Log.v("HOURS", "HOUSE isDayNot");
            dayBox.setVisibility(View.GONE);
            dateBox.setVisibility(View.VISIBLE);
            populateTable(false);
        }

        return root;
    }

    /**
     * Validates the form for the given table type and sends a create request to the "open-day" or
     * "open-date" endpoint. On success it reloads the list and clears the inputs. On failure the
     * inputs are kept so the user can correct them. The isLoading check happens before the token
     * is requested, while the flag itself is set only once the token arrives.
     */
    private void createWorkingHours(final int type) {
        if (!isLoading) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    // Every validation failure below clears this flag again before returning, or
                    // no later request could start.
                    isLoading = true;

                    Map<String, String> params = new VaniHashMap<>();
                    int[] startH = new int[2], endH = new int[2];
                    String typeString;

                    if (type == DAY) {
                        // parseTime yields {hour, minute}. An hour of -1 is treated as no usable
                        // time.
                        startH = AppSettings.parseTime(start.getText().toString());
                        endH = AppSettings.parseTime(end.getText().toString());

                        if (startH[0] == -1 || endH[0] == -1) {
                            isLoading = false;
                            if (isAdded()) {
                                Toast.makeText(getActivity(), getString(R.string.error_missing_hours), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                        // The start must come strictly before the end: 09:30 to 09:30 is rejected
                        // by the equal-hour check, and 09:30 to 10:00 passes.
                        if (startH[0] > endH[0]) {
                            isLoading = false;
                            if (isAdded()) {
                                Toast.makeText(getActivity(), getString(R.string.error_weird_hours), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                        if (startH[0] == endH[0] && startH[1] >= endH[1]) {
                            isLoading = false;
                            if (isAdded()) {
                                Toast.makeText(getActivity(), getString(R.string.error_weird_hours), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                        // Converts the spinner position into the server's day code. For example,
                        // position 2 gives 3, which is sent as 1. The reverse mapping in
                        // getWorkingHours turns code 1 back into dayUnit[2], so both tables must
                        // change together.
                        int getUnit = day.getSelectedItemPosition()+1;
                        switch (getUnit) {
                            case 1:
                                getUnit = 8;
                                break;
                            case 2:
                                getUnit = 9;
                                break;
                            case 3:
                                getUnit = 1;
                                break;
                            case 4:
                                getUnit = 2;
                                break;
                            case 5:
                                getUnit = 3;
                                break;
                            case 6:
                                getUnit = 4;
                                break;
                            case 7:
                                getUnit = 5;
                                break;
                            case 8:
                                getUnit = 6;
                                break;
                            case 9:
                                getUnit = 7;
                                break;
                        }
                        typeString = "open-day";
                        params.put("day_of_week", String.valueOf(getUnit));
                    }
                    else {
                        // parseDate yields {year, month, day} with a zero-based month, the same
                        // base as Calendar.MONTH used below, or null when the field cannot be
                        // parsed.
                        int[] startParseDate = AppSettings.parseDate(getActivity(), dateStart.getText().toString().trim());
                        int[] startParseTime = AppSettings.parseTime(dateTimeStart.getText().toString());
                        int[] endParseDate = AppSettings.parseDate(getActivity(), dateEnd.getText().toString().trim());
                        int[] endParseTime = AppSettings.parseTime(dateTimeEnd.getText().toString());

                        if (startParseDate == null || endParseDate == null) {
                            isLoading = false;
                            if (isAdded()) {
                                Toast.makeText(getActivity(), getString(R.string.error_missing_date), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }

                        int[] startD = new int[]{startParseDate[0], startParseDate[1], startParseDate[2]};
                        int[] endD = new int[]{endParseDate[0], endParseDate[1], endParseDate[2]};

                        Calendar nowCal = Calendar.getInstance();
                        int[] now = new int[]{
                                nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH),
                                nowCal.get(Calendar.DAY_OF_MONTH)};

                        // Rejects an end date before today by comparing the year, then the month,
                        // then the day.
                        if (endD[0] < now[0] ||
                                (endD[0] <= now[0] && endD[1] < now[1]) ||
                                (endD[0] <= now[0] && endD[1] <= now[1] && endD[2] < now[2])) {
                            isLoading = false;
                            if (isAdded()) {
                                Toast.makeText(getActivity(), getString(R.string.error_date_past), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }

                        // The same field-by-field order checks that the start date is not after
                        // the end date. A start equal to the end is allowed.
                        if (startD[0] > endD[0]) {
                            isLoading = false;
                            if (isAdded()) {
                                Toast.makeText(getActivity(), getString(R.string.error_weird_date), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                        if (startD[0] == endD[0] && startD[1] > endD[1]) {
                            isLoading = false;
                            if (isAdded()) {
                                Toast.makeText(getActivity(), getString(R.string.error_weird_date), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                        if (startD[0] == endD[0] && startD[1] == endD[1] && startD[2] > endD[2]) {
                            isLoading = false;
                            if (isAdded()) {
                                Toast.makeText(getActivity(), getString(R.string.error_weird_date), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }

                        // The date branch fills the shared startH and endH arrays, so the time
                        // formatting after the branch serves both types.
                        startH[0] = startParseTime[0];
                        startH[1] = startParseTime[1];
                        endH[0] = endParseTime[0];
                        endH[1] = endParseTime[1];

                        int nowH[] = new int[]{nowCal.get(Calendar.HOUR_OF_DAY), nowCal.get(Calendar.MINUTE)};
                        Log.v("TAT", "TAT: " + endH[0] + " / " + nowH[0] + " [] " + endH[1] + " / " + nowH[1]);

                        // After the checks above, this can only match when the end date is today.
                        // It then rejects an end time already passed: at 14:30, an end of 14:15
                        // fails on the minute comparison.
                        if ((endD[0] <= now[0] && endD[1] <= now[1] && endD[2] <= now[2] && endH[0] < nowH[0]) ||
                                (endD[0] <= now[0] && endD[1] <= now[1] && endD[2] <= now[2] && endH[0] <= nowH[0] && endH[1] < nowH[1])) {
                            isLoading = false;
                            if (isAdded()) {
                                Toast.makeText(getActivity(), getString(R.string.error_date_past), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }

                        if (startH[0] == -1 || endH[0] == -1) {
                            isLoading = false;
                            if (isAdded()) {
                                Toast.makeText(getActivity(), getString(R.string.error_missing_hours), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                        if (startH[0] > endH[0]) {
                            isLoading = false;
                            if (isAdded()) {
                                Toast.makeText(getActivity(), getString(R.string.error_weird_hours), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                        if (startH[0] == endH[0] && startH[1] >= endH[1]) {
                            isLoading = false;
                            if (isAdded()) {
                                Toast.makeText(getActivity(), getString(R.string.error_weird_hours), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }

                        typeString = "open-date";
                        // Builds yyyy-MM-dd strings and adds 1 to the zero-based month. For
                        // example, month index 2 and day 7 become "-03-07".
                        String startDate = String.format(Locale.getDefault(),"%04d", startD[0])+"-"+
                                String.format(Locale.getDefault(),"%02d", startD[1]+1)+"-"+
                                String.format(Locale.getDefault(),"%02d", startD[2]);
                        String endDate = String.format(Locale.getDefault(),"%04d", endD[0])+"-"+
                                String.format(Locale.getDefault(),"%02d", endD[1]+1)+"-"+
                                String.format(Locale.getDefault(),"%02d", endD[2]);

                        params.put("start_date", startDate);
                        params.put("end_date", endDate);
                    }

                    // Times are sent as zero-padded 24-hour HH:mm, for example {9, 5} becomes
                    // "09:05".
                    params.put("start_time", String.format(Locale.getDefault(),"%02d", startH[0])+":"+
                            String.format(Locale.getDefault(),"%02d" ,startH[1]));
                    params.put("end_time", String.format(Locale.getDefault(),"%02d", endH[0])+":"+
                            String.format(Locale.getDefault(),"%02d", endH[1]));
                    params.put("access_token", accessToken);
                    params.put("professional_id", AppSettings.getCurrentProUserId());

                    getActivity().setProgressBarIndeterminateVisibility(true);

                    // The type passed in is captured so the success path clears the correct set of
                    // inputs.
                    RestClient.get().createWorkingHour(typeString, params).enqueue(new Callback<ResponseWrapper<WorkingHour>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<WorkingHour>> call, Response<ResponseWrapper<WorkingHour>> response) {
                            // The callback may arrive after the fragment has been detached. In
                            // that case nothing runs, isLoading is left set, and no UI is touched.
                            if (isAdded()) {
                                isLoading = false;
                                getActivity().setProgressBarIndeterminateVisibility(false);

                                if (!Utility.isEmpty(response)) {
                                    if (!response.isSuccessful() || Utility.isEmpty(response.body())) {
                                        Utility.displayErrors(getActivity(), response, true);
                                    }
                                    else {
                                        // Reloads from page one so the new entry appears in server
                                        // order rather than being appended locally.
                                        populateTable(true);
                                        if (type == DAY) {
                                            start.setText("");
                                            end.setText("");
                                        }
                                        else {
                                            dateStart.setText("");
                                            dateEnd.setText("");
                                            dateTimeStart.setText("");
                                            dateTimeEnd.setText("");
                                        }
                                    }
                                }
                                else {
                                    Utility.displayErrors(getActivity(), null, true);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<WorkingHour>> call, Throwable t) {
                            if (isAdded()) {
                                if (!Utility.isEmpty(t)) {
                                    t.printStackTrace();
                                }
                                Utility.displayErrors(getActivity(), null, t, false);
                                isLoading = false;
                                getActivity().setProgressBarIndeterminateVisibility(false);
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
    }

    /**
     * Replaces the container with the service rules step. It is added to the back stack, so Back
     * returns to this screen.
     */
    public void gotoNext() {
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, FragmentProfessionalServiceRules.create(true, false))
                .addToBackStack("next")
                .commit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        if (!isIntro) {
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Reports the save action as handled without doing anything else. All other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return item.getItemId() == R.id.action_save || super.onOptionsItemSelected(item);
    }

    /**
     * Loads the next page of the current table. getWorkingHours ignores the call while loading or
     * after the last page.
     */
    @Override
    public void onScrollEnded(ObservableScrollView observableScrollView, int x, int y, int oldx, int oldy) {
        getWorkingHours(false);
    }

    /**
     * Does nothing when detached, in which case isDialogOpen stays true until onCreateView resets
     * it.
     */
    public void showTimePickerDialog(EditText v) {
        if (getActivity() != null) {
            TimePickerFragment newFragment = new TimePickerFragment();
            newFragment.v = v;
            newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
        }
    }

    /**
     * The second field only seeds the picker's initial time when the target field is empty. The
     * picked time is written only to v.
     */
    public void showTimePickerDialog(EditText v, EditText next) {
        if (getActivity() != null) {
            TimePickerFragment newFragment = new TimePickerFragment();
            newFragment.v = v;
            newFragment.next = next;
            newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
        }
    }

    /**
     * Shows the progress bar for the active table. With update false, it redraws the cached list.
     * With update true, it refetches from page one.
     */
    public void populateTable(boolean update) {
        ArrayList<WorkingHour> get;
        if (tableNum == DATE) {
            get = dateWorkingHourList;
            dateProgress.setVisibility(View.VISIBLE);
        }
        else {
            get = workingHourList;
            progress.setVisibility(View.VISIBLE);
        }

        if (!update) {
            prepareHours(tableNum, get);
        }
        else {
            getWorkingHours(true);
        }
    }

    /**
     * Requests the next page for the active table and appends the results to its list. toClear
     * resets the page counters and the list first, so the request is for page one. A page that
     * fails is taken back from the counter, so the next call retries it.
     */
    public void getWorkingHours(boolean toClear) {
        if (!isLoading) {
            // Captured so a response that arrives after a tab switch still fills the list and
            // counters of the table that asked for it.
            final int requestTable = tableNum;
            final String requestTerm = requestTable == DATE ? "dates" : "days";
            if (toClear) {
                pages[requestTable] = 0;
                lastPages[requestTable] = 0;
                if (tableNum == DATE) {
                    dateWorkingHourList.clear();
                }
                else {
                    workingHourList.clear();
                }
            }

            // Stops once the server's last page has been reached. For example, with lastPage 3 and
            // pages at 3, no fourth request is made. A lastPage of 0 means unknown, so the request
            // always goes ahead.
            if (lastPages[requestTable] != 0 && pages[requestTable] >= lastPages[requestTable]) {
                return;
            }
            // The counter is incremented before the request, so overlapping calls cannot ask for
            // the same page twice.
            final int requestPage = ++pages[requestTable];
            isLoading = true;

            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    getActivity().setProgressBarIndeterminateVisibility(true);
                    RestClient.get().getProfessionalWorkingHours(requestTerm, accessToken, AppSettings.getCurrentProUserId(), requestPage)
                            .enqueue(new Callback<ResponseWrapper<List<WorkingHour>>>() {
                                @Override
                                public void onResponse(Call<ResponseWrapper<List<WorkingHour>>> call, Response<ResponseWrapper<List<WorkingHour>>> response) {
                                    if (isAdded()) {
                                        isLoading = false;
                                        getActivity().setProgressBarIndeterminateVisibility(false);
                                        // This choice uses the current tableNum, not requestTable.
                                        if (tableNum == 0) {
                                            dateProgress.setVisibility(View.GONE);
                                        }
                                        else {
                                            progress.setVisibility(View.GONE);
                                        }

                                        if (!Utility.isEmpty(response)) {
                                            if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                                // Taken from each successful response, so the limit
                                                // follows the server if the number of pages changes.
                                                lastPages[requestTable] = response.body().lastPage;
                                                try {
                                                    List<WorkingHour> tempWorkingHours;
                                                    if (requestTable == DATE) {
                                                        tempWorkingHours = dateWorkingHourList;
                                                    }
                                                    else {
                                                        tempWorkingHours = workingHourList;
                                                    }
                                                    List<WorkingHour> tempResults = response.body().getData();

                                                    for (int i = 0; i < tempResults.size(); i++) {
                                                        WorkingHour workingHour = tempResults.get(i);
                                                        // A positive dayOfWeek marks a weekly entry,
                                                        // labelled through dayUnit. Otherwise it is a date
                                                        // entry, labelled from its start date in day, short
                                                        // month and four-digit year form using the device
                                                        // locale.
                                                        if (workingHour.dayOfWeek > 0) {
                                                            int getUnit = 0;
                                                            switch (workingHour.dayOfWeek) {
                                                                case 1:
                                                                    getUnit = 2;
                                                                    break;
                                                                case 2:
                                                                    getUnit = 3;
                                                                    break;
                                                                case 3:
                                                                    getUnit = 4;
                                                                    break;
                                                                case 4:
                                                                    getUnit = 5;
                                                                    break;
                                                                case 5:
                                                                    getUnit = 6;
                                                                    break;
                                                                case 6:
                                                                    getUnit = 7;
                                                                    break;
                                                                case 7:
                                                                    getUnit = 8;
                                                                    break;
                                                                case 8:
                                                                    getUnit = 0;
                                                                    break;
                                                                case 9:
                                                                    getUnit = 1;
                                                                    break;
                                                            }

                                                            // The switch leaves 0 for codes outside 1 to 9, so
                                                            // such entries get the label dayUnit[0].
                                                            workingHour.showDay = dayUnit[getUnit];
                                                        }
                                                        else {
                                                            Date date = AppSettings.parseDate(workingHour.startDate + " 00:00:00");
                                                            SimpleDateFormat format = new SimpleDateFormat("d LLL yyyy", Locale.getDefault());
                                                            workingHour.showDay = format.format(date);
                                                        }
                                                        // isWorking is set on every entry read from the
                                                        // server.
                                                        workingHour.isWorking = true;
                                                        tempWorkingHours.add(workingHour);
                                                    }

                                                    // Redraws the whole list, including earlier pages.
                                                    // prepareHours skips drawing if the user has since
                                                    // switched tabs.
                                                    prepareHours(requestTable, tempWorkingHours);
                                                } catch (Exception e) {
                                                    // If any entry fails to parse, the entries added
                                                    // before it stay in the list, the table is not
                                                    // redrawn, and the page counter is not rolled back.
                                                    Log.v("Exception", "e: "+e.toString());
                                                }
                                            }
                                            else {
                                                // An unsuccessful response takes the page back so
                                                // that the next scroll asks for it again.
                                                pages[requestTable]--;
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseWrapper<List<WorkingHour>>> call, Throwable t) {
                                    if (isAdded()) {
                                        isLoading = false;
                                        pages[requestTable]--;
                                        if (!Utility.isEmpty(t)) {
                                            t.printStackTrace();
                                        }
                                        getActivity().setProgressBarIndeterminateVisibility(false);
                                        if (tableNum == 0) {
                                            dateProgress.setVisibility(View.GONE);
                                        }
                                        else {
                                            progress.setVisibility(View.GONE);
                                        }
                                    }
                                }
                    });
                }

                @Override
                public void failure(String msg) {
                    isLoading = false;
                    // The token failure also gives back the page taken before the request and
                    // clears isLoading.
                    pages[requestTable]--;
                    Throwable throwable = new Throwable(msg);
                    Utility.displayErrors(getActivity(), null, throwable, true);
                }
            });
        }
    }

    /**
     * Rebuilds the shared table from the given list, but only when that list belongs to the table
     * now shown. A late response for the other tab therefore never overwrites the visible rows.
     */
    public void prepareHours(int tableNum, List<WorkingHour> workingHourList) {
        if (tableNum == this.tableNum) {
            if (tableNum == DATE) {
                dateProgress.setVisibility(View.GONE);
            }
            else {
                progress.setVisibility(View.GONE);
            }

            // All rows are cleared and redrawn, so each call draws the full list, not just a new
            // page.
            table.removeAllViews();

            if (inflater == null) {
                inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            // One listener serves every delete button. It asks for confirmation and then passes
            // the button, whose tag holds the row index, to deleteWorkingHours.
            deleteListener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.hours_delete)
                            .setMessage(R.string.hours_delete_desc)
                            .setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteWorkingHours(v);
                                }
                            })
                            .setNegativeButton(R.string.no_btn, null)
                            .show();
                }
            };

            // The row index is stored as the delete button's tag. It matches the list position
            // because the rows are added in list order.
            int count = 0;
            for (WorkingHour workingHour : workingHourList) {
                if (tableNum == DAY) {
                    TableRow row = (TableRow) inflater.inflate(R.layout.list_hours_day, table, false);
                    ((EditText) row.findViewById(R.id.showDay)).setText(workingHour.showDay);

                    // Weekly times arrive as "HH:mm..." and are shown in 12-hour form using the
                    // hour and minute parts.
                    String[] toStart = workingHour.startTime.split(":");
                    String[] toEnd = workingHour.endTime.split(":");

                    ((EditText) row.findViewById(R.id.showTimeFrom)).setText(AppSettings.parseTo12(Integer.parseInt(toStart[0]), Integer.parseInt(toStart[1])));
                    ((EditText) row.findViewById(R.id.showTimeTo)).setText(AppSettings.parseTo12(Integer.parseInt(toEnd[0]), Integer.parseInt(toEnd[1])));

                    ((Button) row.findViewById(R.id.delete)).setTypeface(AppSettings.getTypeFace(getActivity()));
                    row.findViewById(R.id.delete).setTag(count);
                    row.findViewById(R.id.delete).setOnClickListener(deleteListener);

                    table.addView(row);
                }
                else {
                    // Date entries use a different row layout and show the start and end times as
                    // received.
                    TableRow row = (TableRow) inflater.inflate(R.layout.list_hours, table, false);
                    ((TextView) row.findViewById(R.id.showDay)).setText(workingHour.showDay);
                    ((TextView) row.findViewById(R.id.showTime)).setText(workingHour.startTime + " - " + workingHour.endTime);

                    ((Button) row.findViewById(R.id.delete)).setTypeface(AppSettings.getTypeFace(getActivity()));
                    row.findViewById(R.id.delete).setTag(count);
                    row.findViewById(R.id.delete).setOnClickListener(deleteListener);

                    table.addView(row);
                }
                count++;
            }
        }
    }

    /**
     * Deletes the entry whose index is in the clicked button's tag, looked up in the active
     * table's list, and refetches page one when the server returns a body. Failures only clear the
     * loading state.
     */
    private void deleteWorkingHours(final View v) {
        if (!isLoading) {
            AppSettings.getAccessToken(new GetTokenCallback() {
                @Override
                public void success(String accessToken) {
                    isLoading = true;

                    ArrayList<WorkingHour> workingHours;
                    if (tableNum == DATE) {
                        workingHours = dateWorkingHourList;
                    }
                    else {
                        workingHours = workingHourList;
                    }
                    // The index is read from the list for the current tab, so it is only valid
                    // while that tab is still the one whose rows were drawn.
                    int index = (Integer) v.getTag();

                    getActivity().setProgressBarIndeterminateVisibility(true);
                    RestClient.get().deleteWorkingHour(workingHours.get(index).id, accessToken).enqueue(new Callback<ResponseWrapper<WorkingHour>>() {
                        @Override
                        public void onResponse(Call<ResponseWrapper<WorkingHour>> call, Response<ResponseWrapper<WorkingHour>> response) {
                            if (isAdded()) {
                                isLoading = false;
                                getActivity().setProgressBarIndeterminateVisibility(false);

                                if (!Utility.isEmpty(response)) {
                                    if (response.isSuccessful() && !Utility.isEmpty(response.body())) {
                                        populateTable(true);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseWrapper<WorkingHour>> call, Throwable t) {
                            if (isAdded()) {
                                isLoading = false;
                                getActivity().setProgressBarIndeterminateVisibility(false);
                                if (!Utility.isEmpty(t)) {
                                    t.printStackTrace();
                                }
                            }
                        }
                    });
                }

                @Override
                public void failure(String msg) {
                    isLoading = false;
                    Throwable throwable = new Throwable(msg);
                    Utility.displayErrors(getActivity(), null, throwable, true);
                }
            });
        }
    }

    /**
     * isNowYear is always true here, so an empty field opens on today's date.
     */
    public void showDatePickerDialog(EditText v, EditText next) {
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.v = v;
        newFragment.next = next;
        newFragment.isNowYear = true;
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    /**
     * Restyles both tabs for the selected one, shows the matching input box and sets tableNum. The
     * matching list is created on first use, which triggers a fetch, or else is redrawn from
     * cache.
     */
    public void setChecked() {
        dayTab.setTypeface(null, Typeface.NORMAL);
        dateTab.setTypeface(null, Typeface.NORMAL);

        int linkColor = getActivity().getResources().getColor(R.color.linkColor);
        dayTab.setTextColor(linkColor);
        dateTab.setTextColor(linkColor);

        dayTab.setBackgroundColor(Color.TRANSPARENT);
        dateTab.setBackgroundColor(Color.TRANSPARENT);

        if (isChecked) {
            dayTab.setTypeface(null, Typeface.BOLD);
            dayTab.setTextColor(Color.WHITE);
            dayTab.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.linkColor));

            dayBox.setVisibility(View.VISIBLE);
            dateBox.setVisibility(View.GONE);
            tableNum = 1;

            if (workingHourList == null) {
                workingHourList = new ArrayList<>();
                populateTable(true);
            }
            else {
                populateTable(false);
            }
        }
        else {
            dateTab.setTypeface(null, Typeface.BOLD);
            dateTab.setTextColor(Color.WHITE);
            dateTab.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.linkColor));

            dayBox.setVisibility(View.GONE);
            dateBox.setVisibility(View.VISIBLE);
            tableNum = 0;

            if (dateWorkingHourList == null) {
                dateWorkingHourList = new ArrayList<>();
                populateTable(true);
            }
            else {
                populateTable(false);
            }
        }
    }

    /**
     * Date picker that writes the chosen date, formatted by AppSettings.dateFormat, into v and
     * optionally copies it into next. It clears isDialogOpen on every way of closing.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        EditText v, next;
        boolean isNowYear;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int year, month, day;
            // Starts from the field's current date when it has one. parseDate is expected to
            // succeed on text it produced, because a null result is not handled here.
            if (v != null && !v.getText().toString().trim().equals("")) {
                int[] parse = AppSettings.parseDate(getActivity(), v.getText().toString().trim());
                year = parse[0];
                month = parse[1];
                day = parse[2];
            }
            else {
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                // Without isNowYear, the default is moved 16 years back.
                if (!isNowYear) {
                    year = year - 16;
                }
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            }

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            isDialogOpen = false;
            if (v != null) {
                // The picker's month is zero-based, so 1 is added before the text is built as
                // day/month/year.
                v.setText(AppSettings.dateFormat(getActivity(), dayOfMonth+"/"+(monthOfYear+1)+"/"+(year)));
                // Used for the start date, so the end date follows it until changed separately.
                if (next != null) {
                    next.setText(v.getText());
                }
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            isDialogOpen = false;
            super.onCancel(dialog);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            isDialogOpen = false;
            super.onDismiss(dialog);
        }
    }

    /**
     * 12-hour time picker that can be closed only by its buttons. It writes the picked time to v
     * in 12-hour text, unless its own cancel button was pressed.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        boolean isStart, toProcess = true;
        EditText v, next;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            EditText toParse = v;
            // An empty target with a companion field opens at the companion's time. For example,
            // the end picker opens at the chosen start time.
            if (next != null && v != null && v.getText().length() == 0) {
                toParse = next;
            }

            int[] hour = toParse == null ? new int[]{-1, 0} : AppSettings.parseTime(toParse.getText().toString().trim());
            // Falls back to 12:00 when there is no field or its text cannot be parsed.
            if (hour[0] == -1) {
                hour[0] = 12;
                hour[1] = 0;
            }

            TimePickerDialog d = new TimePickerDialog(getActivity(), this, hour[0], hour[1], false);
            d.setCanceledOnTouchOutside(false);
            // Not cancelable and not closed by an outside touch, so the picker closes only through
            // its buttons, and those paths are where isDialogOpen is reset.
            d.setCancelable(false);
            d.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.cancel_btn),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The negative button is replaced with one that only sets this flag,
                            // so a time reported after cancelling is not written to the field.
                            toProcess = false;
                        }
                    });
            return d;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            isDialogOpen = false;
            super.onCancel(dialog);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            isDialogOpen = false;
            super.onDismiss(dialog);
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // The open flag is cleared whether or not the time is kept.
            isDialogOpen = false;
            if (toProcess && v != null) {
                v.setText(AppSettings.parseTo12(hourOfDay, minute));
            }
        }
    }
}
