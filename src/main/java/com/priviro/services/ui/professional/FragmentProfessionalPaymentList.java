/*
 * Lists a professional's completed bookings that are ready for payout under a header showing the
 * outstanding payout amount, loading further pages as the list scrolls. loadAppointments first
 * gets an access token. On a fresh load it also fetches the professional record for the payable
 * amount, then it requests one page of completed bookings. prepareListing filters and groups that
 * page on a worker thread and hands the rows to a Handler, which appends them to list and clears
 * the loading state. The flags page, isLoading and isFinish are shared by swipe refresh, scroll
 * paging, onResume and onActivityResult to keep requests from overlapping.
 */
package com.priviro.services.ui.professional;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.adapter.ProfessionalPaymentListAdapter;
import com.priviro.services.event.CalendarItemSelectedEvent;
import com.priviro.services.home.artist.home.bookings.FragmentProfessionalAppointments;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.Payout;
import com.priviro.services.model.Professional;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentProfessionalPaymentList extends Fragment {
	TextView payable;
	int pos;
	int page;
	/**
	 * Page size sent to the server; a page returning fewer raw items than this marks the end of
	 * the data.
	 */
	int result = 10;
	/**
	 * Key of the last date group given a header. It persists across pages so a group split between
	 * pages gets only one header, and it is reset to 0 when the list is empty.
	 */
	int headerType;
	/**
	 * When true, the next onResume reloads from the first page and clears the flag.
	 */
	boolean toLoad;
	/**
	 * Set once no more pages should be requested, either because the data ran out or a request
	 * failed; a clearing reload resets it.
	 */
	boolean isFinish;
	boolean isLoading;
	ListView listView ;
	ProfessionalPaymentListAdapter adapter;
	ArrayList<Appointment> list;
	SwipeRefreshLayout refreshList;
	LinearLayout progressBox;
	ArrayList<Payout> payouts;
	ProgressBar progress;
	View header;
	Bundle b;
	public static FragmentProfessionalPaymentList create() {
		FragmentProfessionalPaymentList f = new FragmentProfessionalPaymentList();

		Bundle b = new Bundle();
		f.setArguments(b);

		return f;
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		isLoading = false;
		setHasOptionsMenu(true);
		// Tints the status bar on API 21 and later, where setStatusBarColor exists.
		if (Build.VERSION.SDK_INT >= 21 && isAdded())
		{
	        int primaryPinkTintColor = ContextCompat.getColor(getActivity(), R.color.primaryPinkDark);
	        Window w = getActivity().getWindow();
	        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        w.setStatusBarColor(primaryPinkTintColor);
		}
		b = getArguments();
		if (b != null)
		{
		}
		((AppCompatActivity) getActivity()).setTitle(R.string.frame_title_pro_payout);
		View root = inflater.inflate(R.layout.frame_professional_payment_list, container, false);
		refreshList = (SwipeRefreshLayout) root.findViewById(R.id.refreshList);
		refreshList.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		refreshList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadAppointments(true);
			}
		});

		progressBox = new LinearLayout(getActivity());
		progressBox.setGravity(Gravity.CENTER);
		progress = new ProgressBar(getActivity());
		progressBox.addView(progress);

		listView = (ListView) root.findViewById(R.id.list);
		
		// list outlives the view when the fragment instance is kept, so existing rows are reused
		// instead of fetched again.
		if (list == null)
		{
			list = new ArrayList<Appointment>();
			payouts = new ArrayList<Payout>();
		}
		adapter = new ProfessionalPaymentListAdapter(this,  R.layout.list_appointment,  list);
		adapter.customHeader = R.layout.list_appointments_header;
		header = inflater.inflate(R.layout.list_payout_bookings_header, listView, false);

		payable = (TextView) header.findViewById(R.id.payable);

		// The header occupies adapter position 0, which is why the item click handler reads
		// list.get(position-1).
		listView.addHeaderView(header, null, false);
		listView.setAdapter(adapter);
		listView.addFooterView(progressBox, null, false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
                Intent i = new Intent(getActivity(), WelcomeActivity.class);
                i.putExtra("type", 6);
                i.putExtra("isAccount", false);
				Appointment s = list.get(position-1);
	            if (!Utility.isEmpty(s))
	            {
	            	EventBus.getDefault().postSticky(new CalendarItemSelectedEvent(s));
	            }
                startActivity(i);
            }
        });
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount)
			{
				// Fires once the first visible row comes within three rows of the final screenful.
				// For example, with 23 total items (header and footer included) and 8 visible, it
				// fires from firstVisibleItem 12 onward.
				if (!(firstVisibleItem >= totalItemCount - visibleItemCount - 3)) return;
				if (!isFinish)
				{
					if (!isLoading)
					{
						// page is advanced before the request; a token failure undoes the
						// increment.
						page++;
						loadAppointments(false);
					}
				}
			}
		});


		// A recreated view with rows already loaded makes no request, and only hides the spinners
		// if paging had finished.
		if (list.size() == 0)
		{
			loadAppointments(true);
		}
		else
		{
			if (isFinish)
			{
				isLoading = false;
				progress.setVisibility(View.GONE);
				refreshList.setRefreshing(false);
			}
		}
		return root;
    }
	@Override
	public void onResume()
	{
        super.onResume();
        if (toLoad)
		{
        	toLoad = false;
        	loadAppointments(true);
		}
	}
	public void loadAppointments(final boolean clear)
	{
		// Returns early while a page request is in flight.
		if (isLoading)
		{
			return;
		}
		AppSettings.getAccessToken(new GetTokenCallback() {
			
			@Override
			public void success(final String accessToken) {
				// isLoading becomes true only after the token has arrived.
				isLoading = true;
				refreshList.post(new Runnable() {

		            @Override
		            public void run() {
		                refreshList.setRefreshing(true);
		            }
		        });

				// A clearing load restarts at page 1, empties the rows and payouts, and re-enables
				// paging.
				if (clear)
				{
					listView.setEnabled(false);
					list.clear();
					adapter.notifyDataSetChanged();
					listView.setEnabled(true);

					page = 1;
					isFinish = false;
					payouts.clear();
				}
				// The footer spinner shows only beneath existing rows; for an empty list the swipe
				// indicator alone shows progress.
				if (list.size() > 0)
				{
					progress.setVisibility(View.VISIBLE);
				}
				else
				{
					progress.setVisibility(View.GONE);
				}

				// The professional record is fetched only when the list is empty, so the payable
				// amount refreshes once per full reload and not on every page.
				if (list.size() == 0)
				{
					Callback<ResponseWrapper<Professional>> callback = new Callback<ResponseWrapper<Professional>>() {
						@Override
						public void onResponse(
								Call<ResponseWrapper<Professional>> call,
								Response<ResponseWrapper<Professional>> response) {
							// Skips the work if the fragment was detached before the response came
							// back.
							if (isAdded())
							{
								if (!Utility.isEmpty(response)) {
									if (response.isSuccessful() && !Utility.isEmpty(response.body()))
									{
										Professional professional = response.body().getData();
										if (!Utility.isEmpty(professional.payoutOutstandingDisplay))
										{
											payable.setText(professional.payoutOutstandingDisplay);
										}
									}
									else
									{
										Utility.displayErrors(getActivity(), response, true);
									}
								}
								else
								{
									Utility.displayErrors(getActivity(), null, true);
								}
							}
						}

						@Override
						public void onFailure(
								Call<ResponseWrapper<Professional>> call,
								Throwable t) {
							if (isAdded())
							{
								if (!Utility.isEmpty(t))
								{
									t.printStackTrace();
								}
								Utility.displayErrors(getActivity(), null, t, false);
							}
						}
					};
					RestClient.get().getProfessional(AppSettings.getCurrentProUserId(), accessToken).enqueue(callback);

				}

				// On success the flags are reset later by prepareListing's Handler, so the return
				// skips the reset here. On an error, isFinish stops scroll paging until a clearing
				// reload.
				Callback<ResponseWrapper<List<Appointment>>> callback = new Callback<ResponseWrapper<List<Appointment>>>() {
					@Override
					public void onResponse(
							Call<ResponseWrapper<List<Appointment>>> call,
							Response<ResponseWrapper<List<Appointment>>> response) {
						if (isAdded())
						{
							if (!Utility.isEmpty(response)) {
								if (response.isSuccessful() && !Utility.isEmpty(response.body()))
								{
									List<Appointment> appointments = response.body().getData();
									prepareListing(appointments);
									return;
								}
								else
								{
									Utility.displayErrors(getActivity(), response, true);
								}
							}
							else
							{
								Utility.displayErrors(getActivity(), null, true);
							}
							isLoading = false;
							progress.setVisibility(View.GONE);
							refreshList.setRefreshing(false);
							isFinish = true;
						}
					}

					@Override
					public void onFailure(
							Call<ResponseWrapper<List<Appointment>>> call,
							Throwable t) {
						if (isAdded())
						{
							if (!Utility.isEmpty(t)) {
								t.printStackTrace();
							}
							isLoading = false;
							progress.setVisibility(View.GONE);
							refreshList.setRefreshing(false);
							isFinish = true;
							Utility.displayErrors(getActivity(), null, t, false);
						}
					}
				};

				String users = AppSettings.getCurrentProUserId();
				// Requests completed bookings in ascending order, one page of result items,
				// leaving the two filter arguments null.
				RestClient.get().getCompletedBookings(accessToken, users, null, null, "asc", page, result).enqueue(callback);
			}
			
			@Override
			public void failure(String msg) {
				// Restores the page that the scroll listener advanced, so the next attempt asks
				// for the same page again.
				if (!clear) page--;
				Throwable t = new Throwable(msg);
				Utility.displayErrors(getActivity(), null, t, true);
			}
		});
	}

	/**
	 * Builds rows on a background thread into useList, then a Handler created on the calling
	 * thread appends them. Retrofit delivers callbacks on the Android main thread, so the
	 * appending happens there.
	 */
	public void prepareListing(final List<Appointment> appointments)
	{
		final ArrayList<Appointment> useList = new ArrayList<Appointment>();
		adapter.notifyDataSetChanged();
		final Handler h = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == 0)
				{
					list.addAll(useList);
					adapter.notifyDataSetChanged();
					// Compares the raw page size, not the filtered count. A full page of 10 that
					// is entirely filtered out appends nothing but keeps paging going.
					if (appointments.size() < result)
					{
						isFinish = true;
						progress.setVisibility(View.GONE);
					}
				}
				else
				{
					// An exception while building rows stops paging and shows a generic error
					// toast.
					isFinish = true;
					Toast.makeText(getActivity(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
				}
				isLoading = false;
				progress.setVisibility(View.GONE);
				refreshList.setRefreshing(false);
			}
		};

		Runnable r = new Runnable()
		{
			public void run()
			{
				try
				{
					Calendar cal = Calendar.getInstance();
					int getYear = cal.get(Calendar.YEAR);
					int getMonth = cal.get(Calendar.MONTH);
					int getDay = cal.get(Calendar.DATE);
					// Date grouping starts over only when the list is empty, that is, on a fresh
					// load.
					if (list.size() == 0) headerType = 0;

					Appointment titleHeader = new Appointment();
					titleHeader.type = 4;
					// The type 4 title row is added once, at the top of the first non-empty page.
					if (appointments.size() > 0 && list.size() == 0)
					{
						useList.add(titleHeader);
					}
					for (int i=0;i<appointments.size();i++)
					{
						Appointment appointment = appointments.get(i);

						appointment = FragmentProfessionalAppointments.prepareAppointment(appointment);

						// Keeps a booking only if it has a credit card, paymentMethod 2, and
						// either action 1 or action 2 with a positive priceChargeable; everything
						// else is skipped.
						if (!Utility.isEmpty(appointment.creditCard) && appointment.paymentMethod == 2)
						{
							if (appointment.action == 1 ||
									(appointment.action == 2 && appointment.priceChargeable > 0))
							{
							}
							else
							{
								continue;
							}
						}
						else
						{
							continue;// Not yet payable
						}

						// header for today, tomorrow or the appointment's date

						int currHeaderType;
						// Group keys are 1 for today, 2 for tomorrow, and otherwise year*100000000
						// + month*10000 + day with a zero-based month. For example, startMonth 4
						// and startDay 9 add 40009 to the year part.
						if (appointment.startYear == getYear && appointment.startMonth == getMonth && appointment.startDay == getDay)
						{
							currHeaderType = 1;
						}
						else if (appointment.startYear == getYear && appointment.startMonth == getMonth && appointment.startDay == getDay + 1)
						{
							currHeaderType = 2;
						}
						else
						{
							currHeaderType = ((appointment.startYear*10000) + appointment.startMonth)*10000 + appointment.startDay;
						}

						// A header is emitted whenever the key changes. The ascending sort
						// requested from the server keeps bookings on the same date next to each
						// other.
						if (headerType != currHeaderType)
						{
							// Means day type changed. Lets check if it is today or tomorrow and make a header for that.
							headerType = currHeaderType;

							SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());
							Appointment header = new Appointment();
							header.type = 3;

							// Calendar.set changes only the date fields; the time of day left over
							// does not affect the formatted text.
							Calendar getCal = Calendar.getInstance();
							getCal.set(appointment.startYear, appointment.startMonth,  appointment.startDay);
							header.desc = format.format(getCal.getTime()) + "";
							if (appointment.startYear == getYear && appointment.startMonth == getMonth && appointment.startDay == getDay)
							{
								header.desc += " (Today)";
							}
							else if (appointment.startYear == getYear && appointment.startMonth == getMonth && appointment.startDay == getDay + 1)
							{
								header.desc += "(Tomorrow)";
							}
							useList.add(header);
						}

						useList.add(appointment);
					}
					// What 0 tells the Handler to append rows; what 1, sent from the catch block,
					// reports failure.
					h.sendEmptyMessage(0);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					h.sendEmptyMessage(1);
				}
			}
		};
		Thread t = new Thread(r);
		t.start();
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean retVal = true;
		switch (menuItem.getItemId()) {
		case R.id.action_add:
			Intent i = new Intent(getActivity(), WelcomeActivity.class);
			i.putExtra("type", 42);
			// Opens the add screen with request code 42.
			startActivityForResult(i, 42);
			break;
		default:
			retVal = super.onOptionsItemSelected(menuItem);
			break;
		}
		return retVal;

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.v("iddqd", "iddqd");
		// Any RESULT_OK reloads from the first page, whatever the request code.
		if (resultCode == Activity.RESULT_OK) 
		{
			loadAppointments(true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
