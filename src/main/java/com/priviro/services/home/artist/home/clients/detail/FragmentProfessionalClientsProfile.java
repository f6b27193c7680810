/*
 * Shows one client's profile in a list header (photo, name, birth date, gender, allergies, notes,
 * phones, emails, addresses), with that client's pending and then completed appointments in the
 * list below. The client comes from one of three places: a "customer" JSON argument passed through
 * FragmentProfessionalClients.prepareClient, a sticky ViewClientEvent, or a fetch by id in
 * loadClient. Each path ends in prepareLayout, which fills the header and, while toLoad is set,
 * starts loadAppointments. loadAppointments fetches pending bookings first, then calls itself in
 * loadMode 1 to fetch completed ones. EventBus is registered between onStart and onStop, and
 * onActivityResult reloads the profile after the book or edit screens return.
 */
package com.priviro.services.home.artist.home.clients.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.adapter.ScreenSlidePagerAdapter;
import com.priviro.services.event.CalendarItemSelectedEvent;
import com.priviro.services.event.FinishActivityEvent;
import com.priviro.services.event.SelectClientEvent;
import com.priviro.services.event.SwitchToBusinessTabEvent;
import com.priviro.services.event.UpdateClientEvent;
import com.priviro.services.event.ViewClientEvent;
import com.priviro.services.home.artist.MainActivity;
import com.priviro.services.home.artist.home.bookings.FragmentProfessionalAppointments;
import com.priviro.services.home.artist.home.bookings.ProfessionalAppointmentsAdapter;
import com.priviro.services.home.artist.home.clients.listing.FragmentProfessionalClients;
import com.priviro.services.home.artist.home.subscription.block.FragmentSubscriptionBlock;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Address;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.CalendarItem;
import com.priviro.services.model.Client;
import com.priviro.services.model.Photo;
import com.priviro.services.model.PrepareClientCallback;
import com.priviro.services.model.ProfessionalPlan;
import com.priviro.services.model.ResponseWrapper;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.GetTokenCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;
import com.priviro.services.view.CircularImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class FragmentProfessionalClientsProfile extends Fragment
{
	/**
	 * Base of the header image URL; onCreateView appends a number from 1 to 4 and ".jpg".
	 */
	private static final String IMAGE_URL_BASE = "https://www.salon-app.example/resource/img/home";

	View header;
	TextView name, phone_desc, email_desc, address_desc;
	TextView dob, gender, allergies, notes;
	LinearLayout dob_box, gender_box, allergies_box, notes_box;
	Button message;
	CircularImageView userImg;
	LinearLayout phonesView, emailView, addressView, footer;

	private Client client;
	private String clientId, clientAcctId, clientBrandname, clientname;
	ProgressBar progress;
	private ProfessionalAppointmentsAdapter adapter;
	private ArrayList<CalendarItem> list;
	/**
	 * page stays 1 and results stays 20 in the shown code, so each booking request asks for only
	 * the first 20 rows. apptPos records the list index of the last tapped appointment. loadMode
	 * picks the pending (0) or completed (1) request in loadAppointments.
	 */
	private int page = 1, results = 20, apptPos, loadMode;
	/**
	 * The "customer" JSON is read from the arguments only while this field is null, so a later
	 * onCreateView on the same instance reuses the cached string.
	 */
	private String json;
	SwipeRefreshLayout refresh;
	/**
	 * Set when the appointment list is first created, on pull-to-refresh and after most activity
	 * results; prepareLayout clears it and starts one appointment load. This means loading waits
	 * until a client exists, because loadAppointments needs client.id.
	 */
	private boolean toLoad;

	/**
	 * Sticky, so a ViewClientEvent posted before this fragment registers in onStart is still
	 * delivered at registration, after the views exist. Removing it afterwards stops the same
	 * event from being delivered again on the next onStart.
	 */
	@Subscribe(sticky = true)
	public void receiveViewClientEvent(ViewClientEvent event)
	{
		if (!Utility.isEmpty(event))
		{
			client = event.getClient();
			setClientDetails();
			prepareLayout();
			EventBus.getDefault().removeStickyEvent(event);
		}
	}

	/**
	 * Closes the hosting activity whenever a FinishActivityEvent arrives while the fragment is
	 * registered.
	 */
	@Subscribe
	public void onFinishActivityEvent(FinishActivityEvent event)
	{
		if (!Utility.isEmpty(event))
		{
			getActivity().finish();
		}
	}

	/**
	 * Opens MainActivity and closes the current activity. This sticky event is not removed here.
	 */
	@Subscribe(sticky = true)
	public void goToBusinessTabEvent(SwitchToBusinessTabEvent event)
	{
		if (!Utility.isEmpty(event))
		{
			Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
            getActivity().finish();
		}
	}

	/**
	 * Arguments read later in onCreateView are "customer", "id", "acctId", "name" and
	 * "customer_id".
	 */
	public static FragmentProfessionalClientsProfile create(Bundle b)
	{
		FragmentProfessionalClientsProfile fragment = new FragmentProfessionalClientsProfile();
		fragment.setArguments(b);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setHasOptionsMenu(true);
		getActivity().setTitle(R.string.frame_title_client_profile);

		View root = inflater.inflate(R.layout.frame_professional_client_profile, container, false);
		setupSwipeToRefresh(root);

		Bundle b = getArguments();
		// The JSON path takes priority; the "id", "acctId" and "name" arguments are used only when
		// no JSON is present and no client was set earlier.
		if (json == null)
		{
			json = b.getString("customer");
		}

		if (json != null)
		{
			try
			{
				// The callback fills client and the derived ids. clientBrandname is not set on
				// this path, unlike in setClientDetails.
				FragmentProfessionalClients.prepareClient(getActivity(), json, new PrepareClientCallback()
				{
					@Override
					public void done(final Client clientReturned)
					{
						client = clientReturned;
	
						clientId = client.id;
						clientAcctId = client.userId;
						clientname = client.firstName + " " + client.lastName;
					}
				});
			}
			catch (Exception e)
			{
				// A parse failure leaves client null, so prepareLayout below shows nothing until
				// another source supplies a client.
				client = null;
				e.printStackTrace();
			}
		}
		else if (client == null)
		{
			// With no JSON and no client yet, the ids come from plain arguments and the full
			// record is fetched from the server.
			clientId = b.getString("id");
			clientAcctId = b.getString("acctId");
			clientname = b.getString("name");
			loadClient();
	    }

		if (!Utility.isEmpty(b))
		{
    		// A non-empty "customer_id" overrides any clientId set above and starts a fetch. This
    		// fetch can run in addition to one already started on the id path.
    		if (b.containsKey("customer_id"))
    		{
    			clientId = b.getString("customer_id", "");
    			
    			if (!Utility.isEmpty(clientId))
    			{
    				loadClient();
    			}
    		}
	    }

		// initHeader adds the header before setupListView sets the adapter, so the header sits at
		// list position 0. The tap handler's pos - 1 offset depends on that order.
		ListView listView = (ListView)root.findViewById(R.id.list);
		initHeader(listView, inflater);
		setupListView(listView);

		// The footer spinner stays visible until the completed bookings arrive or loading the
		// client fails.
		footer = new LinearLayout(getActivity());
		footer.setGravity(Gravity.CENTER);
		progress = new ProgressBar(getActivity());
		footer.addView(progress);
		listView.addFooterView(footer);

		ArrayList<Photo> photos = new ArrayList<Photo>();
		ViewPager gallery = (ViewPager)header.findViewById(R.id.gallery);
		// The adapter gets the list while it is still empty; the photo is appended afterwards and
		// notifyDataSetChanged makes the pager pick it up.
		ScreenSlidePagerAdapter pagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager(), photos);
		gallery.setAdapter(pagerAdapter);
		// Math.random() is in [0,1), so times 4 plus 1 is in [1,5) and the int cast truncates. For
		// example, 0.73 gives 3.92 and then image 3.
		Photo photo = new Photo();

		// random header image numbered 1 to 4
		photo.image = IMAGE_URL_BASE + (int) (Math.random() * 4.0 + 1.0) + ".jpg";
		photos.add(photo);

		pagerAdapter.notifyDataSetChanged();

		// Does nothing while client is still null, such as when it is being fetched; the fetch
		// callback calls it again.
		prepareLayout();
		return root;
	}

	@Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// If the current plan lacks this permission, a FragmentSubscriptionBlock is added into the
		// activity's R.id.rl_view_welcome_root container above this screen. Its description is
		// formatted with the permission's display price.
		final ProfessionalPlan.PermissionObject permissionObject = ProfessionalPlan.isPermissionEnabled("see_customer_records_and_history");
		if (!permissionObject.enabled)
		{
			Bundle bundle = new Bundle();
			bundle.putString("title", getString(R.string.customer_records_block_title));
			bundle.putString("desc", String.format(getString(R.string.see_client_record_block_description), permissionObject.permission.priceDisplay));
			bundle.putString("price", permissionObject.permission.priceDisplay);
			bundle.putString("upgrade_to", AppSettings.SPFUser.getValue("upgradable_to", ""));

			FragmentSubscriptionBlock fragment = FragmentSubscriptionBlock.create(bundle, true, permissionObject);
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.rl_view_welcome_root, fragment);
			transaction.commit();
		}
    }
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Registering here delivers any pending sticky ViewClientEvent; onStop unregisters it.
		EventBus.getDefault().register(this);
	}

	private void setupListView(ListView listView)
	{
		// The list survives view recreation on the same instance. Only a first-time list sets
		// toLoad, so appointments are not refetched just because the view was rebuilt.
		if (list == null)
		{
			list = new ArrayList<CalendarItem>();
			toLoad = true;
		}

	    adapter = new ProfessionalAppointmentsAdapter(this, R.layout.list_appointment, list, false, 0, Glide.with(FragmentProfessionalClientsProfile.this), null);
	    adapter.setShowImages(true);
	    listView.setAdapter(adapter);
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
			{
				// list positions are offset by the header view
				if (pos < 1 || pos > list.size()) return;
				// For example, a tap at position 3 reads list index 2. The footer, at list.size()
				// + 1, fails the range check above.
				CalendarItem get = list.get(pos - 1);

				// Type 3 rows are the PENDING and COMPLETED section headers added by
				// loadAppointments and are not opened. Other rows, including the type 4
				// empty-section notes, are passed on through a sticky CalendarItemSelectedEvent.
				if (get.type != 3)
				{
					apptPos = pos - 1;
					Intent i = new Intent(getActivity(), WelcomeActivity.class);
					i.putExtra("type", 6);
					EventBus.getDefault().postSticky(new CalendarItemSelectedEvent(get));
					startActivity(i);
				}
			}
		});
	}

	private void initHeader(ListView listView, LayoutInflater inflater)
	{
		// The header is inflated with the list as parent only for layout parameters (attach is
		// false); addHeaderView below attaches it.
		header = inflater.inflate(R.layout.frame_professional_client_profile_header, listView, false);
		userImg = (CircularImageView)header.findViewById(R.id.photo);
		phone_desc = (TextView)header.findViewById(R.id.phone_desc);
		email_desc = (TextView)header.findViewById(R.id.email_desc);
		address_desc = (TextView)header.findViewById(R.id.address_desc);
		dob_box = (LinearLayout)header.findViewById(R.id.dob_box);
		gender_box = (LinearLayout)header.findViewById(R.id.gender_box);
		allergies_box = (LinearLayout)header.findViewById(R.id.allergies_box);
		notes_box = (LinearLayout)header.findViewById(R.id.notes_box);
		
		listView.addHeaderView(header);

		name = (TextView)header.findViewById(R.id.name);
		dob = (TextView)header.findViewById(R.id.dob);
		gender = (TextView)header.findViewById(R.id.textv_gender);
		allergies = (TextView)header.findViewById(R.id.allergies);
		notes = (TextView)header.findViewById(R.id.notes);
		phonesView = (LinearLayout)header.findViewById(R.id.phone_box);
		emailView = (LinearLayout)header.findViewById(R.id.email_box);
		addressView = (LinearLayout)header.findViewById(R.id.address_box);

		message = (Button)header.findViewById(R.id.chatBtn);
		LinearLayout book = (LinearLayout)header.findViewById(R.id.book);
		book.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new VaniHashMap<String, String>().put("view_name", "pro_client_profile");

				Intent i = new Intent(getActivity(), WelcomeActivity.class);
				// Passes the current client to the booking screen through a sticky event before
				// starting it with request code 42. onActivityResult treats that code specially.
				EventBus.getDefault().postSticky(new SelectClientEvent(client));
				i.putExtra("type", 42);
				startActivityForResult(i, 42);
			}
		});
	}

	private void setupSwipeToRefresh(View root)
	{
		refresh = (SwipeRefreshLayout)root.findViewById(R.id.refresh);
		refresh.setColorSchemeResources(R.color.pink500);
		// Setting toLoad before reloading the client makes prepareLayout reload the appointments
		// once the fresh client arrives.
		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				toLoad = true;
				loadClient();
			}
		});
		refresh.setRefreshing(false);
	}

	private void setClientDetails()
	{
		// Copies the ids used by loadClient, the message button and the chat intent from the
		// current client. Callers must ensure client is non-null.
		clientId = client.id;
		clientAcctId = client.userId;
		clientBrandname = client.brandName;
		clientname = client.firstName + " " + client.lastName;
	}

	public void loadClient()
	{
		// The access token is obtained asynchronously, and the client request is made only in its
		// success callback. The result flows through prepareClient into setClientDetails and
		// prepareLayout.
		AppSettings.getAccessToken(new GetTokenCallback()
		{
			@Override
			public void success(String accessToken)
			{
				refresh.setRefreshing(true);
				Map<String, String> params = new VaniHashMap<String, String>();
				params.put("access_token", accessToken);
				params.put("professional_id", AppSettings.getCurrentProUserId());

				RestClient.get().getClient(clientId, params).enqueue(new Callback<ResponseWrapper<Client>>()
				{
					@Override
					public void onResponse(Call<ResponseWrapper<Client>> call, Response<ResponseWrapper<Client>> response)
					{
						// The response may arrive after the fragment is detached; isAdded guards
						// against using the activity and views then.
						if (isAdded())
						{
							refresh.setRefreshing(false);

							if (!Utility.isEmpty(response))
							{
								if (response.isSuccessful() && !Utility.isEmpty(response.body()))
								{
									try
									{
										// The server record is passed through prepareClient before
										// display, the same way the JSON argument is handled in
										// onCreateView.
										final Client tempClient = response.body().getData();
										FragmentProfessionalClients.prepareClient(getActivity(), tempClient, new PrepareClientCallback()
										{
											@Override
											public void done(final Client clientReturned)
											{
												client = clientReturned;
												setClientDetails();
												prepareLayout();
											}
										});
									}
									catch (Exception e)
									{
										Toast.makeText(getActivity(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
									}
								}
								else
								{
									Utility.displayErrors(getActivity(), response, true);
								}
							}
							else
							{
								Utility.displayErrors(getActivity(), null, false);
							}
						}
					}

					@Override
					public void onFailure(Call<ResponseWrapper<Client>> call, Throwable t)
					{
						if (isAdded())
						{
							refresh.setRefreshing(false);
							Utility.displayErrors(getActivity(), null, t, false);
							// Hides the footer spinner because, after a failed client fetch, no
							// appointment load will run to hide it.
							progress.setVisibility(View.GONE);
						}
					}
				});
			}

			@Override
			public void failure(String msg)
			{
				// Token failure is reported with the token callback's message; the refresh
				// indicator is not touched because it was never turned on on this path.
				Throwable throwable = new Throwable(msg);
				Utility.displayErrors(getActivity(), null, throwable, true);
			}
		});
	}

	public void prepareLayout()
	{
		if (client != null)
		{
			// The message button needs an account id; clients without one get no chat entry.
			if (clientAcctId != null && !clientAcctId.isEmpty())
			{
				message.setVisibility(View.VISIBLE);
				message.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Intent i = new Intent(getActivity(), WelcomeActivity.class);
						i.putExtra("type", 63);
						i.putExtra("acctId", clientAcctId);
						i.putExtra("name", clientname);
						i.putExtra("artistPov", true);
						startActivity(i);
					}
				});
			}
			else
			{
				message.setVisibility(View.GONE);
			}

			if (!Utility.isEmpty(client.user))
			{
				Glide.with(getActivity()).load(client.user.getImage()).transform(new CircleTransform(getActivity())).placeholder(R.drawable.ic_contact).into(userImg);	
			}
			else
			{
				userImg.setImageResource(R.drawable.ic_contact);
			}

			// For example, "Ann" and "Lee" give "Ann Lee", while an empty last name gives "Ann"
			// with no trailing space.
			String nameString = client.firstName + (Utility.isEmpty(client.lastName) ? "" : " " + client.lastName);
			name.setText(nameString);

			Log.v("DAEDT", "DATE: " + client.getYear() + "-" + client.getMonth() + "-" + client.getDay());

			try
			{
    			// A year of 0 means no birth date is shown. For example, day 5, month 3, year 1990
    			// is passed to AppSettings.dateFormat as "5/3/1990".
    			if (client.getYear() != 0)
    			{
    			    dob.setText(AppSettings.dateFormat(getActivity(), client.getDay() + "/" + client.getMonth() + "/" + client.getYear()));
    			    dob_box.setVisibility(View.VISIBLE);
    			}
    			else
    			{
    				dob.setText("");
    				dob_box.setVisibility(View.GONE);
    			}
			}
			catch (Exception e)
			{
				// On a formatting failure only the text is cleared; dob_box keeps whatever
				// visibility it had before.
				e.printStackTrace();
				dob.setText("");
			}

			if (!Utility.isEmpty(client.gender))
			{
				gender.setText(client.gender);
				gender_box.setVisibility(View.VISIBLE);
			}
			else
			{
				gender_box.setVisibility(View.GONE);
			}

			if (!Utility.isEmpty(client.allergies))
			{
				allergies.setText(client.allergies);
				allergies_box.setVisibility(View.VISIBLE);
			}
			else
			{
				allergies_box.setVisibility(View.GONE);
			}

			if (!Utility.isEmpty(client.notes))
			{
				notes.setText(client.notes);
				notes_box.setVisibility(View.VISIBLE);
			}
			else
			{
				notes_box.setVisibility(View.GONE);
			}

			// prepareLayout runs on every load, so rows from earlier runs are removed first to
			// avoid duplicates.
			phonesView.removeAllViews();
			if (client.phones != null)
			{
				boolean isDuplicated = false;
				LinkedHashMap<String, String> primaryPhone = new LinkedHashMap<>();
				primaryPhone.put(getResources().getStringArray(R.array.phone_type_array)[0], client.primaryPhone);

				for (Map<String, String> phones: client.phones)
				{
				    for(String value: phones.values())
				    {
				        // Checks whether any stored number, lowercased, contains the primary
				        // number. For example, primary "5551234" matches "+1 5551234", so it is
				        // not added again.
				        if (value.toLowerCase().contains(client.primaryPhone))
				        {
				        	isDuplicated = true;
				        }
				    }
				}
				
				if (!isDuplicated)
				{
					// The primary phone is inserted at the front of client.phones itself. Later
					// runs of prepareLayout then find it in the list and do not insert it a second
					// time.
					client.phones.add(0, primaryPhone);
				}

				for (Map<String, String> phones: client.phones)
				{
					for (Map.Entry<String, String> entry: phones.entrySet())
					{
				        String type = entry.getKey();
				        String number = entry.getValue();
						// Each map entry becomes its own row, so a map holding two entries yields
						// two rows. Phone rows use addPhoneView so that tapping them opens the
						// dialer.
						addPhoneView(getActivity(), phonesView, type, number, false);
				    }
				}
			}
			else
			{
				// Without a phone list, the primary phone is shown through addView, so this row
				// has no dial action.
				addView(getActivity(), phonesView, getResources().getStringArray(R.array.phone_type_array)[0], client.primaryPhone, false);
			}

			emailView.removeAllViews();
			if (client.emails != null)
			{
				boolean isDuplicated = false;
				LinkedHashMap<String, String> primaryEmail = new LinkedHashMap<>();
				primaryEmail.put(getResources().getStringArray(R.array.email_type_array)[0], client.primaryEmail);
				
				for (Map<String, String> emails: client.emails)
				{
					Timber.d("Primary Email: " + client.primaryEmail);
				    for(String value: emails.values())
				    {
				    	Timber.d("Value: " + value);
				        if (value.toLowerCase().contains(client.primaryEmail.toLowerCase()))
				        {
				        	Timber.d("is duplicated");
				        	isDuplicated = true;
				        }
				    }
				}
				
				if (!isDuplicated)
				{
					// The same in-place insertion as for phones, which stops the primary email
					// from stacking up on repeated layouts.
					client.emails.add(0, primaryEmail);
				}

				for (Map<String, String> emails: client.emails)
				{
					for (Map.Entry<String, String> entry: emails.entrySet())
					{
				        String type = entry.getKey();
				        String email = entry.getValue();
						addView(getActivity(), emailView, type, email, false);
				    }
				}
			}
			else
			{
				addView(getActivity(), emailView, getResources().getStringArray(R.array.email_type_array)[0], client.primaryEmail, false);
			}

			addressView.removeAllViews();
			if (client.addresses != null)
			{
				for (Address address: client.addresses)
				{
					// The formatted text is stored back on each Address. Its row title is hidden
					// because toHide is true.
					address.full = Utility.formatAddress(address.address, address.address2, address.city, address.state, address.postal, address.country, address.notes);
					addView(getActivity(), addressView, getString(R.string.address), address.full, true);
				}
			}

			// Each contact section and its label are hidden together when no rows were added.
			if (phonesView.getChildCount() == 0)
			{
				phonesView.setVisibility(View.GONE);
				phone_desc.setVisibility(View.GONE);
			}
			else
			{
				phonesView.setVisibility(View.VISIBLE);
				phone_desc.setVisibility(View.VISIBLE);
			}

			if (emailView.getChildCount() == 0)
			{
				emailView.setVisibility(View.GONE);
				email_desc.setVisibility(View.GONE);
			}
			else
			{
				emailView.setVisibility(View.VISIBLE);
				email_desc.setVisibility(View.VISIBLE);
			}

			if (addressView.getChildCount() == 0)
			{
				addressView.setVisibility(View.GONE);
				address_desc.setVisibility(View.GONE);
			}
			else
			{
				addressView.setVisibility(View.VISIBLE);
				address_desc.setVisibility(View.VISIBLE);
			}

			// Clearing the flag first means a second prepareLayout from another client load will
			// not start a second appointment load.
			if (toLoad)
			{
				toLoad = false;
				loadAppointments(true);
			}
		}
	}

	public void loadAppointments(final boolean toClear)
	{
		// Like loadClient, the request runs only after the asynchronous token callback succeeds.
		// Bookings are requested for client.id, so a client must already be set.
		AppSettings.getAccessToken(new GetTokenCallback()
		{
			@Override
			public void success(String accessToken)
			{
				refresh.setRefreshing(true);

				// A cleared load restarts at pending mode and puts a PENDING section header first.
				// That header is a type 3 row that the tap handler ignores.
				if (toClear)
				{
					loadMode = 0;
					list.clear();
					adapter.notifyDataSetChanged();

					Appointment header = new Appointment();
					header.type = 3;
					header.desc = getString(R.string.pending).toUpperCase();
					list.add(header);
					adapter.notifyDataSetChanged();
				}

				// loadMode 0 loads pending bookings, 1 loads completed bookings
				Call<ResponseWrapper<List<Appointment>>> call = RestClient.get().getPendingBookings(accessToken, null, null, client.id, page, results);
				// Completed bookings are requested with "asc" as an extra argument. Both calls ask
				// for page 1 with 20 results.
				if (loadMode == 1) call = RestClient.get().getCompletedBookings(accessToken, null, null, client.id, "asc", page, results);

				call.enqueue(new Callback<ResponseWrapper<List<Appointment>>>()
				{
					@Override
					public void onResponse(Call<ResponseWrapper<List<Appointment>>> call, Response<ResponseWrapper<List<Appointment>>> response)
					{
						if (isAdded())
						{
							refresh.setRefreshing(false);

							if (!Utility.isEmpty(response))
							{
								if (response.isSuccessful() && !Utility.isEmpty(response.body()))
								{
									List<Appointment> results = response.body().getData();
									// The local results list shadows the page-size field. Each
									// item goes through prepareAppointment before it is appended.
									for (int i = 0; i < results.size(); i++)
									{
										Appointment appointment = FragmentProfessionalAppointments.prepareAppointment(results.get(i));
										list.add(appointment);
										adapter.notifyDataSetChanged();
									}

									// An empty section gets a type 4 note row, so the PENDING or
									// COMPLETED header is never left with nothing under it.
									if (results.size() == 0)
									{
										Appointment subheader = new Appointment();
										subheader.type = 4;
										if (loadMode == 0) subheader.desc = getString(R.string.no_pending_appointments);
										else subheader.desc = getString(R.string.no_completed_appointments);																		
										list.add(subheader);
										adapter.notifyDataSetChanged();
									}

									// After pending rows, a COMPLETED header is appended and the
									// method recurses without clearing. The final order is:
									// PENDING header, pending rows or note, COMPLETED header,
									// completed rows or note.
									if (loadMode == 0)
									{
										Appointment header = new Appointment();
										header.type = 3;
										header.desc = getString(R.string.completed).toUpperCase();
										list.add(header);
										adapter.notifyDataSetChanged();

										loadMode = 1;
										loadAppointments(false);
									}
									else
									{
										// Only the completed request hides the footer spinner,
										// because it ends the chain.
										progress.setVisibility(View.GONE);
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
					public void onFailure(Call<ResponseWrapper<List<Appointment>>> call, Throwable t)
					{
						if (isAdded())
						{
							refresh.setRefreshing(false);
							// A failed request stops the chain, so the footer spinner stays
							// visible.
							if (!Utility.isEmpty(t)) t.printStackTrace();
							Utility.displayErrors(getActivity(), null, t, false);
						}
					}
				});
			}

			@Override
			public void failure(String msg)
			{
				Throwable throwable = new Throwable(msg);
				Utility.displayErrors(getActivity(), null, throwable, true);
			}
		});
	}

	public static RelativeLayout addView(Context context, LinearLayout view, String title, String info, boolean toHide)
	{
		// Static helper that inflates one title/value row and appends it to the given layout.
		// toHide hides only the title, which the address rows use.
		RelativeLayout newView = (RelativeLayout)View.inflate(context, R.layout.list_client_info, null);
		TextView getTitle = (TextView)newView.findViewById(R.id.title);
		TextView getPhone = (TextView)newView.findViewById(R.id.info);
		if (toHide) getTitle.setVisibility(View.GONE);
		else getTitle.setVisibility(View.VISIBLE);
		getTitle.setText(title);
		getPhone.setText(info);
		view.addView(newView);
		return newView;
	}

	public static RelativeLayout addPhoneView(final Context context, LinearLayout view, String title, final String info, boolean toHide)
	{
		// The same as addView but with the phone row layout and a tap action.
		RelativeLayout newView = (RelativeLayout) View.inflate(context, R.layout.list_client_info_phone, null);
		TextView getTitle = (TextView)newView.findViewById(R.id.title);
		TextView getPhone = (TextView)newView.findViewById(R.id.info);
		if (toHide) getTitle.setVisibility(View.GONE);
		else getTitle.setVisibility(View.VISIBLE);
		getTitle.setText(title);
		getPhone.setText(info);

		view.addView(newView);

		newView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call.
				Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + info));
				context.startActivity(i);
			}
		});

		return newView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// The edit item from this menu is handled in onOptionsItemSelected.
		inflater.inflate(R.menu.menu_professional_edit, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		if (item.getItemId() == R.id.action_edit)
		{
			Intent i = new Intent(getActivity(), WelcomeActivity.class);
		    i.putExtra("type", 37);
		    // The current client goes to the edit screen through a sticky event, and the screen is
		    // started with request code 37.
		    EventBus.getDefault().postSticky(new UpdateClientEvent(client));
		    startActivityForResult(i, 37);
		    handled = true;
		}
		else
		{
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onStop()
	{
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		// The hosting activity always reports RESULT_OK to its own caller, whatever came back, so
		// that caller can refresh.
		getActivity().setResult(Activity.RESULT_OK);

		// A result carrying a "delete" extra closes the screen instead of reloading.
		if (data != null && data.hasExtra("delete"))
		{
			getActivity().finish();
		}
		else
		{
			// Any request other than 42 sets toLoad, so the client reload then reloads
			// appointments through prepareLayout. For example, returning from edit (37) reloads
			// the client and then the appointments.
			toLoad = requestCode != 42;
			loadClient();
			// After booking (42), appointments are reloaded right away, alongside the client
			// fetch, rather than waiting for prepareLayout.
			if (requestCode == 42) loadAppointments(true);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
