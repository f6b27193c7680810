/*
 * Shows the bookable time slots for one previously chosen day and turns a tap on a slot into the
 * next booking step. The day and a JSON list of hour:minute strings arrive in the arguments
 * Bundle, or later through prod. checkBundle then fills the date header and the grid. A grid click
 * writes the date and time back into that same Bundle and starts BookActivity with it. When a
 * sticky RescheduleBookingEvent has set appointment while the fragment is started, the click also
 * republishes it as sticky events, and a RESULT_OK from BookActivity finishes the host activity.
 */
package com.priviro.services.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.priviro.services.AppSettings;
import com.priviro.services.BookActivity;
import com.priviro.services.R;
import com.priviro.services.adapter.ChooseTimeAdapter;
import com.priviro.services.event.CalendarItemSelectedEvent;
import com.priviro.services.event.RescheduleBookingCustomerEvent;
import com.priviro.services.event.RescheduleBookingEvent;
import com.priviro.services.home.artist.home.schedule.FragmentProfessionalMySchedule;
import com.priviro.services.model.Appointment;
import com.priviro.services.util.Utility;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class FragmentServiceBookingChooseTime extends Fragment {

	/**
	 * The Bundle becomes the arguments that checkBundle reads. It is expected to carry year, month
	 * (1-based, see checkBundle), day, houseCallAvailable and optionally getTime.
	 */
	public static FragmentServiceBookingChooseTime create(Bundle b) {
		FragmentServiceBookingChooseTime f = new FragmentServiceBookingChooseTime();
		f.setArguments(b);
		return f;
	}

	String timeJson;
	int year;
	int month;
	int day;
	String date;
	String time;
    /**
     * appointment being rescheduled, received through a sticky RescheduleBookingEvent
     */
    Appointment appointment;

	@Override
	public void onStart() {
		super.onStart();
		// Because the subscription is sticky, a RescheduleBookingEvent posted before this fragment
		// started is delivered immediately on registration.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		// Unregistering before super.onStop keeps events from reaching a stopped fragment; each
		// later onStart registers again.
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Subscribe(sticky = true)
	public void onRescheduleBookingEvent(RescheduleBookingEvent calendarItem) {
		// An empty event leaves appointment unchanged, so an earlier value stays.
		if(!Utility.isEmpty(calendarItem)) {
			Timber.d("Received RescheduleBookingEvent");
			appointment = calendarItem.appointment;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		// Setting the status bar colour needs API 21 or later, and isAdded guards the getActivity
		// calls.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if(isAdded()) {
				int colorPrimaryDark = ContextCompat.getColor(getActivity(), R.color.primaryPinkDark);
				Window window = this.getActivity().getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(colorPrimaryDark);
			}
		}
		getActivity().setTitle(R.string.frame_title_select_time);

		// A Bundle already handed in through prod takes precedence over the arguments.
		if (b == null) b = getArguments();
		//Adding the layout
		View root = inflater.inflate(R.layout.frame_choose_hours, container, false);
		dateView = (TextView) root.findViewById(R.id.date);
		dateBar = root.findViewById(R.id.date_bar);
		dateBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the date bar returns to the previous back-stack entry unless this
				// fragment is already being removed.
				if (!isRemoving())
					getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		dateDescView = (TextView) root.findViewById(R.id.date_desc);
		grid = (GridView) root.findViewById(R.id.grid);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The month is formatted as stored in the Bundle, zero-padded, so month 3 and day
				// 7 end the string in -03-07.
				date = String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month, day);
				// useList and useListDisplay share indices, so the position selects the raw
				// hour:minute string rather than the displayed text.
				time = useList.get(position);
				// The same Bundle is modified here and then reused as the activity extras and as
				// the payload of RescheduleBookingCustomerEvent.
				b.putString("date", date);
				b.putString("time", time);
				trackHasTime(getActivity(), b.getString("proId"));
				//send events when rescheduling an appointment
				if(!Utility.isEmpty(appointment)) {
					Timber.d("sending calendaritemselectedevent");
					EventBus.getDefault().postSticky(new CalendarItemSelectedEvent(appointment));
					EventBus.getDefault().postSticky(new RescheduleBookingCustomerEvent(b));
					// Removing the sticky trigger stops a later registration from receiving it
					// again, but this fragment's appointment field stays set.
					EventBus.getDefault().removeStickyEvent(RescheduleBookingEvent.class);
				}
				Intent i = new Intent(getActivity(), BookActivity.class);
				i.putExtras(b);
				// The same number serves as the type extra and the request code, and
				// onActivityResult accepts either one.
				if (hasHouseCall) {
					i.putExtra("type", 11003);
					startActivityForResult(i, 11003);
				} else {
					Timber.d("is summary?");
					i.putExtra("type", 11006);
					startActivityForResult(i, 11006);
				}
			}
		});
		refresh = (SwipeRefreshLayout) root.findViewById(R.id.refresh);
		refresh.setEnabled(false);
		useList = new ArrayList<>();
		useListDisplay = new ArrayList<>();
		adapter = new ChooseTimeAdapter(getActivity(), useListDisplay);
		grid.setAdapter(adapter);
		checkBundle();
		return root;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from either booking request closes the host activity, passing RESULT_OK
		// upward. Any other result leaves the user on the time grid.
		if ((requestCode == 11006)
				|| (requestCode == 11003)) {
			if (resultCode == Activity.RESULT_OK) {
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public static void trackHasTime(Activity act, String proID) {
	}

	/**
	 * b is shared by onCreateView, the grid click, checkBundle and prod.
	 */
	Bundle b;
	Calendar c;
	boolean hasHouseCall;
	TextView dateView;
	View dateBar;
	TextView dateDescView;
	GridView grid;
	ImageButton previous, next;
	SwipeRefreshLayout refresh;
	/**
	 * useList holds the raw hour:minute strings, and useListDisplay holds the converted text shown
	 * by the adapter, matched index for index.
	 */
	ArrayList<String> useList, useListDisplay;
	ChooseTimeAdapter adapter;

	public void checkBundle() {
		if (b == null) b = getArguments();
		if (b != null) {
			hasHouseCall = b.getBoolean("houseCallAvailable");
			year = b.getInt("year");
			month = b.getInt("month");
			day = b.getInt("day");
			if (c == null) c = Calendar.getInstance();
			// Calendar months are zero-based, so month 3 from the Bundle becomes index 2 (March).
			c.set(year, month - 1, day);
			// Set date setter
			DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault());
			dateView.setText(df.format(c.getTime()));
			// Set date description
			Calendar today = Calendar.getInstance(Locale.getDefault());
			// The sign of datediff is flipped. Any value at or below zero, which includes past
			// days, shows the today label.
			int daysFromTimes = -(int) FragmentProfessionalMySchedule
					.datediff(c, today);
			if (daysFromTimes <= 0) {
				dateDescView.setText(R.string.today);
			} else if (daysFromTimes == 1) {
				dateDescView.setText(R.string.tomorrow);
			} else {
				dateDescView.setText(R.string.days_from_now);
				// For two or more days, the count is prefixed to the resource text, so 3 gives "3"
				// followed by that text.
				dateDescView.setText(daysFromTimes + dateDescView.getText().toString());
			}
			try {
				// Without a getTime entry, the previous useList is kept and only its display copy
				// is rebuilt.
				if (!Utility.isEmpty(b.getString("getTime"))) {
					ArrayList<String> getList = Utility.getObjectMapper().readValue(b.getString("getTime"), new TypeReference<ArrayList<String>>() {});
					useList.clear();
					useList.addAll(getList);
				}
				useListDisplay.clear();
				for (String s : useList) {
					// Each entry is split on ':' and its first two parts are parsed as hour and
					// minute. Only IOException from the JSON read is caught, so a non-numeric part
					// throws NumberFormatException out of this method.
					String[] getTime = s.split(":");
					useListDisplay.add(AppSettings.parseTo12(Integer.parseInt(getTime[0]), Integer.parseInt(getTime[1])));
				}
				adapter.notifyDataSetChanged();
			} catch (IOException e) {
				// When the JSON read fails, neither list is touched and the grid keeps showing its
				// previous slots.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lets the host push a new Bundle and redraw. setArguments is not allowed on an active
	 * fragment, so once the fragment is added the Bundle is only kept in b.
	 */
	public void prod(Bundle b) {
		this.b = b;
		if (!isAdded() && !isRemoving())
			this.setArguments(b);
		checkBundle();
	}
}
