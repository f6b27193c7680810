/*
 * Hosts a tabbed screen of appointment lists: a ViewPager whose adapter builds one list fragment
 * per tab (upcoming, history and, for professionals, personal) and records each one in a map keyed
 * by page position. The arguments choose account mode (two tabs, no add button) or professional
 * mode (three tabs), and whether the history tab opens first. A sticky BookingStatusChangedEvent,
 * or an OK result from the launched WelcomeActivity, makes the screen refresh or rebuild its
 * lists. The static helper prepareAppointment flattens an Appointment's nested client,
 * professional, payment, address, photo and review objects into the appointment's own display
 * fields.
 */
package com.priviro.services.home.artist.home.bookings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.event.BookingStatusChangedEvent;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Address;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.Client;
import com.priviro.services.model.Payment;
import com.priviro.services.model.Payout;
import com.priviro.services.model.Photo;
import com.priviro.services.model.PhotosResponseWrapper;
import com.priviro.services.model.Professional;
import com.priviro.services.model.Review;
import com.priviro.services.util.HasAccessCallback;
import com.priviro.services.util.Utility;
import com.priviro.services.util.VaniHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

import static com.priviro.services.util.Utility.formatAddress;
import static com.priviro.services.util.Utility.isEmpty;
import static com.priviro.services.util.Utility.prepareServices;

public class FragmentProfessionalAppointments extends Fragment {
	
	
	String showUrl;
	String id;
	/**
	 * Tab to open first: 0 by default, set to 1 (history) in onCreateView when isCompleted is
	 * true.
	 */
	int pos = 0;

	boolean isAccount, isCompleted;
	
	Button oneStepCheckout;
	Bundle arguments;
	
	View login;
	Button loginBtn;
	
	boolean isEmpty;
	public static final int CODE_DOESNT_MATTER = 20192;
	
	
	/**
	 * Builds the fragment without an isCompleted flag, so onCreateView reads isCompleted as false
	 * and opens on the first tab.
	 */
	public static FragmentProfessionalAppointments create(boolean isAccount) {
		FragmentProfessionalAppointments fragment = new FragmentProfessionalAppointments();
		Bundle args = new Bundle();
		args.putBoolean("isAccount", isAccount);
		fragment.setArguments(args);
		return fragment;
	}
	
	public static FragmentProfessionalAppointments create(boolean isAccount, boolean isCompleted) {
		FragmentProfessionalAppointments fragment = new FragmentProfessionalAppointments();
		Bundle args = new Bundle();
		args.putBoolean("isAccount", isAccount);
		args.putBoolean("isCompleted", isCompleted);
		fragment.setArguments(args);
		return fragment;
	}
	
	
	/**
	 * Registering in onStart and unregistering in onStop keeps delivery to the visible lifecycle;
	 * a sticky event posted while the fragment was stopped is still delivered when it registers
	 * again.
	 */
	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}
	
	
	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
	
	
	/**
	 * Calls refreshList(true) on each list fragment the pager adapter has stored under keys 0 to
	 * 2. The sticky event is removed first so it is not delivered again on the next onStart.
	 */
	@Subscribe(sticky = true)
	public void onCheckoutSuccessful(BookingStatusChangedEvent event) {
		
		if(!Utility.isEmpty(event)) {
			EventBus.getDefault().removeStickyEvent(event);
			// A key is null until the adapter's getItem has created that page, so only pages built
			// so far are refreshed; account mode never fills key 2.
			if (LRUCache.get(0) != null)
				((FragmentProfessionalAppointmentsList) LRUCache.get(0)).refreshList(true);
			if (LRUCache.get(1) != null)
				((FragmentProfessionalAppointmentsList) LRUCache.get(1)).refreshList(true);
			if (LRUCache.get(2) != null)
				((FragmentProfessionalAppointmentsList) LRUCache.get(2)).refreshList(true);
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// pager is assigned in onCreateView, so this is skipped if the view has not been built.
		if (pager != null)
			sendViewEventTracking(pager.getCurrentItem());
	}

	private void sendViewEventTracking(int position) {
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reads the arguments before anything else because isAccount decides the title, the add
		// button, the tab count and which user id forms the URL below.
		setHasOptionsMenu(true);
		arguments = getArguments();
		isAccount = arguments != null && arguments.getBoolean("isAccount");
		isCompleted = arguments != null && arguments.getBoolean("isCompleted");
		
		getActivity().setTitle(R.string.frame_title_my_apointments);

		final View root = inflater.inflate(R.layout.frame_professional_appointments, container, false);

		if (Build.VERSION.SDK_INT >= 21 && isAdded()) {
			final int whiteTranslucentColor = ContextCompat.getColor(getActivity(), R.color.transparent_black_percent_10);
			Window window = getActivity().getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(whiteTranslucentColor);
		}

		// The map must exist before the adapter is attached further down, since the adapter's
		// getItem writes into it. It is only created when empty, so entries from an existing map
		// are kept.
		if(Utility.isEmpty(LRUCache))
			LRUCache = new VaniHashMap<Integer, Fragment>();

		add = (Button) root.findViewById(R.id.add);
		add.setTypeface(AppSettings.getTypeFace(getActivity()));
		add.setVisibility(isAccount ? View.GONE : View.VISIBLE);
		root.findViewById(R.id.addLine).setVisibility(isAccount ? View.GONE : View.VISIBLE);
		// Starts WelcomeActivity with type 42 and request code 42; an OK result is handled in
		// onActivityResult.
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VaniHashMap<String, String> params = new VaniHashMap<String, String>();
				params.put("view_name", "pro_appointments");

				Intent i = new Intent(getActivity(), WelcomeActivity.class);
				i.putExtra("type", 42);
				startActivityForResult(i, 42);
			}

		});
		root.findViewById(R.id.separatorLine).setVisibility(isAccount? View.GONE : View.VISIBLE);

		oneStepCheckout = (Button) root.findViewById(R.id.oneStepCheckoutBtn);
		oneStepCheckout.setVisibility(View.GONE);
		// Hidden at creation; when clicked it starts the same activity as the add button but with
		// the onestepcheckout extra set.
		oneStepCheckout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getActivity(), WelcomeActivity.class);
				i.putExtra("type", 42);
				i.putExtra("onestepcheckout", true);
				startActivityForResult(i, 42);
				
			}
		});
		
		login = root.findViewById(R.id.login);
		loginBtn = (Button) root.findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppSettings.hasAccess(getActivity(), true, false, new HasAccessCallback() {
					@Override
					public void done(boolean hasAccess) {
					}
				});
			}
		});
		
		pager = (ViewPager) root.findViewById(R.id.pager);

		button = (TextView) root.findViewById(R.id.upcoming);
		buttonHistory = (TextView) root.findViewById(R.id.history);
		buttonPersonal = (TextView) root.findViewById(R.id.personal);

		// Each tab label moves the pager; the page-change listener then restyles the labels
		// through setButton.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(0);
			}
		});
		buttonHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(1);
			}
		});
		buttonPersonal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(2);
			}
		});
		
		// Account mode uses the current user id and an accounts URL, with "" when there is no
		// user; professional mode uses the current professional id and a professionals URL. The id
		// chosen here decides below whether the login panel or the pager is shown.
		if(isAccount) {
			getActivity().setTitle(R.string.frame_title_my_bookings);
			if(!isEmpty(AppSettings.getCurrentUserId())) {
				id = AppSettings.getCurrentUserId();
				showUrl = "accounts/" + id;
			} else {
				id = "";
			}
		}else {
			id = AppSettings.getCurrentProUserId();
			showUrl = "professionals/" + id;
		}

		// The child fragment manager owns the list fragments, so they are tied to this fragment's
		// lifecycle.
		appointmentPagerAdapter = new AppointmentPagerAdapter(getChildFragmentManager());
		pager.setAdapter(appointmentPagerAdapter);
		
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				setButton(pos);
				sendViewEventTracking(pos);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { }

			@Override
			public void onPageScrollStateChanged(int arg0) { }

		});

		if (isCompleted)
			pos = 1;

		// Runs after the adapter is set because setButton ends by moving the pager to pos.
		setButton(pos);
		
		// An empty id means no signed-in user, so the login panel replaces the pager.
		if(id.length() == 0) {
			login.setVisibility(View.VISIBLE);
			pager.setVisibility(View.GONE);
		} else {
			login.setVisibility(View.GONE);
			pager.setVisibility(View.VISIBLE);
		}
		
		return root;
	}

	Map<Integer, Fragment> LRUCache;
	public AppointmentPagerAdapter appointmentPagerAdapter;
	ViewPager pager;
	
	TextView button, buttonHistory, buttonPersonal;
	Button add;

	/**
	 * Resets all three labels to normal, grey and no background, then bolds and colours only the
	 * label for pos, and moves the pager there. Any pos other than 1 or 2 highlights the first
	 * label, so 0 and out-of-range values both select upcoming.
	 */
	public void setButton(int pos) {

		button.setTypeface(null, Typeface.NORMAL);
		buttonHistory.setTypeface(null, Typeface.NORMAL);
		buttonPersonal.setTypeface(null, Typeface.NORMAL);
		
		// The personal tab is hidden in account mode, matching the adapter's count of two pages
		// there.
		if(isAccount) {
			buttonPersonal.setVisibility(View.GONE);
		}else{
			buttonPersonal.setVisibility(View.VISIBLE);
		}

		button.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_thirtynine_percent_opacity));
		buttonHistory.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_thirtynine_percent_opacity));
		buttonPersonal.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_thirtynine_percent_opacity));

		button.setBackgroundColor(0);
		buttonHistory.setBackgroundColor(0);
		buttonPersonal.setBackgroundColor(0);

		if (pos == 1) {
			buttonHistory.setTypeface(null, Typeface.BOLD);
			buttonHistory.setTextColor(ContextCompat.getColor(getActivity(), R.color.linkColor));
		} else if (pos == 2) {
			buttonPersonal.setTypeface(null, Typeface.BOLD);
			buttonPersonal.setTextColor(ContextCompat.getColor(getActivity(), R.color.linkColor));
		} else {
			button.setTypeface(null, Typeface.BOLD);
			button.setTextColor(ContextCompat.getColor(getActivity(), R.color.linkColor));
		}

		pager.setCurrentItem(pos, true);
	}
	
	
	/**
	 * Mutates and returns the same Appointment, copying nested object data into flat fields for
	 * display. Missing nested objects leave their flat fields as they were, apart from the
	 * address, the payout id and the photo list, which get fallback values.
	 */
	public static Appointment prepareAppointment(Appointment appointment) {
		if(!isEmpty(appointment.createdAt))
			appointment.created_at_parsed = AppSettings.parseDate(appointment.createdAt);

		// A failure while preparing services is only printed, so the rest of the appointment is
		// still prepared.
		try {
			if(!isEmpty(appointment.services))
				appointment.services = prepareServices(appointment.services);
		} catch (Exception e) { e.printStackTrace(); }

		appointment.serviceRules = !isEmpty(appointment.serviceRules) ? appointment.serviceRules : "-";

		// Maps the lead time to a policy code: null or 0 gives 2, exactly 4320 gives 1, and any
		// other value, for example 60, gives 0.
		Integer policyMinutes = appointment.leadTimeCancellation;

		if(isEmpty(policyMinutes))
			appointment.cancellationPolicy = 2;
		else  if(policyMinutes == 0)
			appointment.cancellationPolicy = 2;
		else  if(4320 == policyMinutes)
			appointment.cancellationPolicy = 1;
		else
			appointment.cancellationPolicy = 0;

		if(!isEmpty(appointment.creditCard)) {
			appointment.creditCardId = appointment.creditCard.id;
			appointment.credit_card_issuer = appointment.creditCard.getIssuer();

			// The American Express issuer name is shortened to AMEX; every other issuer string is
			// kept as returned.
			if("American Express".equals(appointment.credit_card_issuer))
				appointment.credit_card_issuer = "AMEX";

			appointment.credit_card_no = appointment.creditCard.getCreditCardNo();
			appointment.credit_card_status = appointment.creditCard.getStatus();
		}


		Payment payment = appointment.payment;
		if(!isEmpty(payment)) {
			appointment.paymentMethod = payment.getMethod();
			// The payment amount is cast to int, so any fractional part is dropped; the fee and
			// payout values are narrowed to float.
			appointment.payment_amount = (int)payment.getPaymentAmount();
			appointment.new_customer_fee = (float)payment.getNewCustomerFee();
			appointment.new_customer_fee_display = payment.getNewCustomerFeeDisplay();
			appointment.transaction_fee = (float)payment.getTransactionFee();
			appointment.transaction_fee_display = payment.getTransactionFeeDisplay();
			appointment.payout_total = (float)payment.getPayoutTotal();
			appointment.payout_total_display = payment.getPayoutTotalDisplay();
			appointment.payout_complete = (float)payment.getPayoutComplete();
			appointment.payout_complete_display = payment.getPayoutCompleteDisplay();
			appointment.payout_outstanding = (float)payment.getPayoutOutstanding();
			appointment.payout_outstanding_display = payment.getPayoutOutstandingDisplay();

			Payout payout = payment.getPayout();
			// Without a payout the payout id is cleared to null, but payoutAtDate is left
			// unchanged.
			if(!isEmpty(payout)) {
				appointment.payout_id = payout.id;
				appointment.payoutAtDate = AppSettings.parseDate(payout.payoutAt);
			} else {
				appointment.payout_id = null;
			}
		}

		if(isEmpty(appointment.professionalNotes)) { appointment.professionalNotes = ""; }

		Address address = appointment.address;
		// With an address the display string is built from its parts; without one the
		// professional's saved address settings from AppSettings are used instead.
		if(!isEmpty(address)) {
			appointment.addressName = address.name;
			appointment.addressId = String.valueOf(address.id);
			appointment.addressDisplay = formatAddress(address.address, address.address2, address.city, address.state, address.postal, address.country, address.notes);

			// Floor and unit are copied together, and only when floor is non-empty, so a unit with
			// no floor is ignored.
			if (!isEmpty(address.floor)) {
				appointment.floor = address.floor;
				appointment.unit = address.unit;
			}

			if (!isEmpty(address.notes)) {
				appointment.addressNotes = address.notes;
			}
			appointment.addressLatitude = address.latitude;
			appointment.addressLongitude = address.longitude;
		} else {
			appointment.addressId = AppSettings.professional_address_id + "";
			appointment.addressDisplay = AppSettings.professional_address;
			appointment.floor = AppSettings.professional_floor;
			appointment.unit = AppSettings.professional_unit;
			appointment.addressNotes = AppSettings.professional_notes;
		}

		// Both start and end are parsed only when start is non-empty. Each value must split on a
		// space into exactly two parts; the date part needs three '-' fields and the time part at
		// least two ':' fields, otherwise those fields are left unset. Non-numeric fields make
		// Integer.parseInt throw NumberFormatException, which is not caught here.
		if(!isEmpty(appointment.start)) {

			String start = appointment.start;
			if(!isEmpty(start)) {
				String[] split = start.split(" ");
				if(split.length == 2) {
					String[] splitD = split[0].split("-");
					String[] splitH = split[1].split(":");
					if(splitD.length == 3) {
						appointment.startYear = Integer.parseInt(splitD[0]);
						// Subtracting 1 makes the month zero-based, so a month field of 03 is
						// stored as 2.
						appointment.startMonth = Integer.parseInt(splitD[1]) - 1;
						appointment.startDay = Integer.parseInt(splitD[2]);
					}
					if(splitH.length >= 2) {
						appointment.startHour = Integer.parseInt(splitH[0]);
						appointment.startMin = Integer.parseInt(splitH[1]);
					}
				}
			}
			
			String end = appointment.end;
			if(!isEmpty(end)) {
				String[] endSplit = end.split(" ");
				if(endSplit.length == 2) {
					String[] endSplitD = endSplit[0].split("-");
					String[] endSplitH = endSplit[1].split(":");
					if(endSplitD.length == 3) {
						appointment.endYear = Integer.parseInt(endSplitD[0]);
						appointment.endMonth = Integer.parseInt(endSplitD[1]) - 1;
						appointment.endDay = Integer.parseInt(endSplitD[2]);
					}
					if(endSplitH.length >= 2) {
						appointment.endHour = Integer.parseInt(endSplitH[0]);
						appointment.endMin = Integer.parseInt(endSplitH[1]);
					}
				}
			}
		}

		Client customer = appointment.customer;
		if(!isEmpty(customer)) {

			appointment.guest_id = customer.id;
			appointment.guest_firstName = customer.firstName;
			appointment.guest_name = customer.firstName;
			// The full name is the first name plus a space and the last name only when a last name
			// exists, otherwise just the first name.
			if(!isEmpty(customer.lastName)) {
				appointment.guest_name += " " + customer.lastName;
			}
			// Falls back to an empty image string when the customer has no user or the user has no
			// image.
			if (!isEmpty(customer.user) && !isEmpty(customer.user.getImage()))
				appointment.guest_userImg = customer.user.getImage();
			else
				appointment.guest_userImg = "";

			appointment.guest_mobile_no = customer.primaryPhone;
			appointment.guest_email = customer.primaryEmail;

		}


		Professional professional = appointment.professional;
		if(!isEmpty(professional)) {

			// Each professional field falls back to "" so later display code gets no null strings
			// from here.
			appointment.professionalId = isEmpty(professional.id) ? "" : professional.id;
			appointment.professional_name = isEmpty(professional.firstName) ? "" : professional.firstName;
			appointment.professional_username = isEmpty(professional.username) ? "" : professional.username;
			appointment.professional_brandname = isEmpty(professional.brandname) ? "" : professional.brandname;
			appointment.professionalUserId = isEmpty(professional.accountId) ? "" : professional.accountId;
			appointment.professional_mobile_no = isEmpty(professional.mobileNo) ? "" : professional.mobileNo;
			appointment.professional_email = isEmpty(professional.email) ? "" : professional.email;
			appointment.professional_userImg = isEmpty(professional.userImg) ? "" : professional.userImg;

		}




		// Always replaced with a new list, so photosPhotos is non-null after this method even with
		// no photos.
		appointment.photosPhotos = new ArrayList<Photo>();
		PhotosResponseWrapper photosResponseWrapper = appointment.photos;
		if(!isEmpty(photosResponseWrapper)) {
			List<Photo> photos = photosResponseWrapper.getPhotos();
			if (!isEmpty(photos)) {
				for (Photo photo : photos) {
					appointment.photosPhotos.add(photo);
				}
			}
		}

		Timber.d("In preparing appointment");
		if(!isEmpty(appointment.reviews)) {
			Timber.d("Appointment has reviews");
			for (Review review : appointment.reviews) {
				// Type "1" reviews fill the customer review fields and type "2" reviews fill the
				// professional review fields. For each type only the first review with a publish
				// date is used, and only that one gets publishedAtDate parsed. Example for the
				// overall score: 87 / 20 = 4.35, doubled is 8.7, floored to 8, halved gives 4.0.
				if("1".equals(review.type) && !isEmpty(review.publishedAt)) {
					if(!appointment.hasCustomerReview) {

							appointment.hasCustomerReview = true;

						List<String> images = new ArrayList<String>();

						if(!isEmpty(review.photos)) {
							for (Photo photo : review.photos) {
								images.add(photo.image);
							}
							// The first review photo becomes customerReviewImage; the full images
							// list is not kept.
							appointment.customerReviewImage = images.get(0);
						}

						// overall rating is out of 100; convert to a 5-star scale rounded down to halves
						appointment.customerReviewOverall = (float)(Math.floor(((review.ratingOverall / 20f) * 2)) / 2);
						// Accuracy, skill and value are always set to 0, while the other
						// sub-ratings are copied unchanged.
						appointment.customerReviewAccuracy = 0;
						appointment.customerReviewCommunication = review.ratingCommunication;
						appointment.customerReviewSkill = 0;
						appointment.customerReviewValue = 0;
						appointment.customerReviewAttitude = review.ratingAttitude;
						appointment.customerReviewCleanliness = review.ratingCleanliness;
						appointment.customerReviewEnvironment = review.ratingEnvironment;
						appointment.customerReviewMessage = isEmpty(review.message) ? "" : review.message;
						review.publishedAtDate = AppSettings.parseDate(review.publishedAt);
					}
				} else if("2".equals(review.type) && !isEmpty(review.publishedAt)) {
					if (!appointment.hasProfessionalReview) {
						appointment.hasProfessionalReview = true;
						// Each flag is true only when the stored value is exactly 100; any other
						// value, such as 50, gives false.
						appointment.professionalReviewPunctual = review.punctual == 100;
						appointment.professionalReviewFriendly = review.friendly == 100;
						appointment.professionalReviewTips = review.tips == 100;
						// Block is true only when the value is the string "1".
						appointment.professionalReviewBlock = "1".equals(review.block);
						appointment.professionalReviewMessage = review.message;
						review.publishedAtDate = AppSettings.parseDate(review.publishedAt);
					}
				}
			}
		}

		return appointment;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if(!isAccount) { }
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ans = true;

		// The add menu item starts the same activity and request as the add button.
		if(item.getItemId() == R.id.action_add) {
			Intent i = new Intent(getActivity(), WelcomeActivity.class);
			i.putExtra("type", 42);
			startActivityForResult(i, 42);
		} else
			ans = super.onOptionsItemSelected(item);

		return ans;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result, whatever the request code, makes the adapter rebuild every page. Because
		// getItemPosition returns POSITION_NONE, each page is created again through getItem, which
		// overwrites its entry in the map.
		if (resultCode == Activity.RESULT_OK) {
			appointmentPagerAdapter.notifyDataSetChanged();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Creates one list fragment per page and records it in the map under its position, so the
	 * sticky-event handler can reach the live instances.
	 */
	class AppointmentPagerAdapter extends FragmentStatePagerAdapter {

		public AppointmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			Fragment fragment = null;

			// Position 1 is the completed list and 2 is the personal list; 0 and any other
			// position fall back to the pending list.
			if (position == 1) {
				fragment = FragmentProfessionalAppointmentsList.create(isAccount, FragmentProfessionalAppointmentsList.TYPE_COMPLETED);
				LRUCache.put(1, fragment);
			} else if (position == 2) {
				fragment = FragmentProfessionalAppointmentsList.create(isAccount, FragmentProfessionalAppointmentsList.TYPE_PERSONAL);
				LRUCache.put(2, fragment);
			} else {
				fragment = FragmentProfessionalAppointmentsList.create(isAccount, FragmentProfessionalAppointmentsList.TYPE_PENDING);
				LRUCache.put(0,fragment);
			}

			return fragment;
		}

		@Override
		public int getCount() {
			// Two pages in account mode, so the personal page at position 2 is never requested
			// there.
			return isAccount ? 2 : 3;
		}

		// recreate all pages whenever the data set changes
		@Override
		public int getItemPosition(Object object) {
			return FragmentStatePagerAdapter.POSITION_NONE;
		}

	}

}
