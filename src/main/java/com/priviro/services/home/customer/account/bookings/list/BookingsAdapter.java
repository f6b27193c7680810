/*
 * Renders a mixed list of calendar items: day headers, subheaders, empty placeholders, blocked
 * periods and appointment cards. getItemViewType maps each item's type code to a view type, and
 * getView inflates the matching layout only when no recycled row is offered, caching its children
 * in a ViewHolder tag before filling them. Appointment rows show the professional when isAccount
 * is true and the customer otherwise. They also show a review box, a status label worked out from
 * the action code and the current time, and an optional photo pager built by GalleryPager. Rows
 * come from the list given to the constructor, which getItem, getPosition and getCount read
 * directly. hideAllItems makes the list report zero rows.
 */
package com.priviro.services.home.customer.account.bookings.list;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.priviro.services.AppSettings;
import com.priviro.services.GalleryDialog;
import com.priviro.services.R;
import com.priviro.services.home.artist.home.bookings.FragmentProfessionalAppointmentsList;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.CalendarItem;
import com.priviro.services.model.Client;
import com.priviro.services.model.Photo;
import com.priviro.services.model.Review;
import com.priviro.services.model.Service;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.Utility;
import com.priviro.services.view.SquareImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class BookingsAdapter extends ArrayAdapter<CalendarItem> {
	/**
	 * Backing list, held by reference, so changes made through the caller's reference show up
	 * after notifyDataSetChanged.
	 */
	List<CalendarItem> list;
    /**
     * Layout resource for type-3 header rows; 0 means "use the default", which getView fills in
     * the first time a header is inflated.
     */
    public int customHeader;
	Context context;
	Fragment fragment;
	/**
	 * When true, appointment rows show their photos in a ViewPager; otherwise the pager is hidden.
	 */
	boolean showImages;
	/**
	 * True for the customer's view, where rows show the professional's avatar, name and address;
	 * false for the professional's view, which shows the customer and the checkout controls.
	 */
	boolean isAccount; 
	/**
	 * Compared with FragmentBookingsList.TYPE_PENDING to add the "(Pending Rating)" suffix to paid
	 * bookings.
	 */
	int pageType;
	/**
	 * Screen width in pixels, fetched from AppSettings on first use and then reused to size the
	 * photo pager.
	 */
	int width;
	/**
	 * Refreshed at the start of every getView so relative labels such as "in 3 hours" reflect the
	 * moment the row is bound.
	 */
	Calendar now;
	String[] timeUnit; 
	public boolean hideAllItems = false;

	/**
	 * May be null; when set and isAccount is false, past bookings awaiting checkout get a
	 * clickable checkout area that calls onCheckout.
	 */
	FragmentProfessionalAppointmentsList.CheckoutHandler checkoutHandler;
	private final RequestManager requestManager;
	
	/**
	 * Only context and resource id reach the super constructor, so ArrayAdapter's own storage
	 * stays empty and every lookup is served from list by the overrides below.
	 */
	public BookingsAdapter(Context context, int viewResourceId, List<CalendarItem> objects, boolean isAccount, int pageType, RequestManager requestManager, FragmentProfessionalAppointmentsList.CheckoutHandler checkoutHandler) {
		super(context, viewResourceId);
		this.context = context;
		this.list = objects;
		this.timeUnit = context.getResources().getStringArray(R.array.time_unit_array);
		this.isAccount = isAccount;
		this.pageType = pageType;
		this.requestManager = requestManager;
		this.checkoutHandler = checkoutHandler;
	}
	
	/**
	 * Walks the given list from the end so each removal cannot shift an index not yet visited. It
	 * drops items of type 3, 4, 5 and 1 and keeps every other type; for example [header(3),
	 * appointment(0), empty(5)] becomes [appointment]. An empty input skips the notify.
	 */
	public void setData(ArrayList<CalendarItem> list) {
		if (list.size() != 0) {
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).type == 3) {
					list.remove(i);
				} else if (list.get(i).type == 4) {
					list.remove(i);
				} else if (list.get(i).type == 5) {
					list.remove(i);
				} else if (list.get(i).type == 1) {
					list.remove(i);
				}
			}

			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// now is a field so the status logic further down can compare it against each
		// appointment's start time.
		now = Calendar.getInstance();

		// View type: 1 for a type-3 header, 2 for a type-4 subheader, 3 for a type-5 empty row, 4
		// for a type-1 block, 0 for an appointment.
		int type = getItemViewType(position);
		View rowView = convertView;

		final CalendarItem calendarItem = list.get(position);
		ViewHolder viewHolder;
		// Because getViewTypeCount and getItemViewType keep layouts apart, a recycled convertView
		// always has this item's layout, so its cached ViewHolder holds the right child views.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();
			// Types 1 and 5 are tested on the raw item code; they correspond to view types 4 and
			// 3.
			if (calendarItem.type == 1) {
				rowView = inflater.inflate(R.layout.list_block, parent, false);
				viewHolder.booking = (TextView) rowView.findViewById(R.id.desc);
				viewHolder.time = (TextView) rowView.findViewById(R.id.time);
			} else if (calendarItem.type == 5) {
				rowView = inflater.inflate(R.layout.list_appointment_empty, parent, false);
				viewHolder.booking = (TextView) rowView.findViewById(R.id.text);
			} else  if (type == 1) {
				if(customHeader == 0) {
					customHeader = R.layout.list_appointment_header;
				}
				rowView = inflater.inflate(customHeader, parent, false);
				viewHolder.booking = (TextView) rowView.findViewById(R.id.text);
			} else if (type == 2) {
				rowView = inflater.inflate(R.layout.list_appointment_subheader, parent, false);
				viewHolder.booking = (TextView) rowView.findViewById(R.id.text);
			} else {
				// Only the appointment layout fills the ViewHolder's many fields; the other
				// layouts set just booking and sometimes time.
				rowView = inflater.inflate(R.layout.list_appointment, parent, false);
				viewHolder.customer = (TextView) rowView.findViewById(R.id.customer);
				viewHolder.date = (TextView) rowView.findViewById(R.id.date);
				viewHolder.service = (TextView) rowView.findViewById(R.id.service);
				viewHolder.time = (TextView) rowView.findViewById(R.id.time);
				viewHolder.type = (TextView) rowView.findViewById(R.id.type);
				viewHolder.location = (TextView) rowView.findViewById(R.id.location);

				viewHolder.userImg = (ImageView) rowView.findViewById(R.id.photo);
				viewHolder.reviewContainer = (LinearLayout) rowView.findViewById(R.id.rl_review_item_container);
				viewHolder.reviewDivider = (ImageView) rowView.findViewById(R.id.review_divider);
				viewHolder.reviewPicturePadding = rowView.findViewById(R.id.picturePadding);
				viewHolder.textView = (TextView) rowView.findViewById(R.id.txt);
				viewHolder.ratingBar = (RatingBar) rowView.findViewById(R.id.rb_pro_profile_review);
				viewHolder.reviewBtn = (Button) rowView.findViewById(R.id.review_button);
				viewHolder.pager = (ViewPager) rowView.findViewById(R.id.pager);

				viewHolder.quickButtons = rowView.findViewById(R.id.quickButtons);
				viewHolder.checkout = rowView.findViewById(R.id.sideInfo);
				viewHolder.apptId = (TextView) rowView.findViewById(R.id.apptId);
				viewHolder.coin = rowView.findViewById(R.id.coin);
				viewHolder.dateBox = rowView.findViewById(R.id.dateBox);
				viewHolder.day = (TextView) rowView.findViewById(R.id.day);
				viewHolder.month = (TextView) rowView.findViewById(R.id.month);
				viewHolder.autoCheckoutCardInfo = rowView.findViewById(R.id.autoCheckout_card_info);
				viewHolder.timer = (TextView) rowView.findViewById(R.id.checkout_timer);
				viewHolder.creditCardTv = (TextView) rowView.findViewById(R.id.booking_cc_tv);
			}

			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		// Placeholder text is set only in the customer view; in the other view the layout's own
		// text remains.
		if (calendarItem.type == 5) {
			if (isAccount) viewHolder.booking.setText(R.string.booking_none);
		} else if (calendarItem.type == 1) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("E, dd MMM yyyy", Locale.getDefault());
			Calendar c = Calendar.getInstance();
			// Calendar.set leaves seconds and milliseconds from the current time, which the
			// day-level format below does not show.
			c.set(calendarItem.startYear, calendarItem.startMonth, calendarItem.startDay, calendarItem.startHour, calendarItem.startMin);

			String toSet = calendarItem.showDay;

			// All-day blocks replace the showDay label with "All Day" before the bullet and start
			// date are appended.
			if (calendarItem.isAllDay) {
				toSet = "All Day";
			}

			toSet += " \u2022 " + dateFormat.format(c.getTime());

			// The end date is appended only when start and end fall on different calendar days,
			// giving "label • start - end"; a same-day block shows only the start date.
			if (calendarItem.startYear != calendarItem.endYear || calendarItem.startMonth != calendarItem.endMonth || calendarItem.startDay != calendarItem.endDay) {
				Calendar end = Calendar.getInstance();
				end.set(calendarItem.endYear, calendarItem.endMonth, calendarItem.endDay, calendarItem.endHour, calendarItem.endMin);
				toSet += " - " + dateFormat.format(end.getTime());
			}

			viewHolder.booking.setText(calendarItem.desc);
			viewHolder.time.setText(toSet);
		} else if (type == 1 || type == 2) {
			viewHolder.booking.setText(calendarItem.desc);
		} else {
			// Any item whose type code is not 1, 3, 4 or 5 reaches this cast, so such items must
			// be Appointment instances or a ClassCastException is thrown.
			final Appointment appointment = (Appointment) calendarItem;

			// Made visible again because a recycled row may have had this label hidden by the
			// payment branch below.
			viewHolder.type.setVisibility(View.VISIBLE);

			if (isAccount) {
				// Avatar fallback order: the professional's userImg, then the account image, then
				// the anonymous placeholder.
				if (!Utility.isEmpty(appointment.professional.userImg)) {
					requestManager
							.load(appointment.professional.userImg)
							.crossFade()
							.placeholder(R.drawable.anonymous_artist_circle)
							.transform(new CircleTransform(getContext()))
							.into(viewHolder.userImg);
				} else {
					if (!Utility.isEmpty(appointment.professional.getAccount()) && !Utility.isEmpty(appointment.professional.getAccount().getImage())) {
						requestManager
								.load(appointment.professional.getAccount().getImage())
								.crossFade()
								.placeholder(R.drawable.anonymous_artist_circle)
								.transform(new CircleTransform(getContext()))
								.into(viewHolder.userImg);
					} else
						viewHolder.userImg.setImageResource(R.drawable.anonymous_artist_circle);
				}
				
				// The username is preferred and the full name is used only when the username is
				// empty.
				String proName = Utility.isEmpty(appointment.professional_username) ? appointment.professional_name : appointment.professional_username;
				viewHolder.customer.setText(proName);

				// Joins the parts that are present, e.g. address1, ",\n", city, " ", postal code,
				// so a full address spans two lines.
				String addressLocation = "";

				if (!Utility.isEmpty(appointment.addressAddress1)) {
					addressLocation += appointment.addressAddress1;
				}

				if (!Utility.isEmpty(appointment.addressCity)) {
					addressLocation += (",\n" + appointment.addressCity);
				}

				if (!Utility.isEmpty(appointment.addressPostalCode)) {
					addressLocation += (" " + appointment.addressPostalCode);
				}

				// A non-null vpay hides the location line entirely.
				if (appointment.vpay != null) {
					viewHolder.location.setVisibility(View.GONE);
				} else {
					viewHolder.location.setText(addressLocation);
					viewHolder.location.setVisibility(View.VISIBLE);
				}
			} else {
				if (!Utility.isEmpty(appointment.customer)) {
					if (!Utility.isEmpty(appointment.customer.user) && !Utility.isEmpty(appointment.customer.user.getImage())) {
						requestManager
								.load(appointment.customer.user.getImage())
								.crossFade()
								.placeholder(R.drawable.anonymous_artist_circle)
								.transform(new CircleTransform(getContext()))
								.into(viewHolder.userImg);
					} else
						viewHolder.userImg.setImageResource(R.drawable.anonymous_artist_circle);

					// The customer is cast to Client to read firstName; lastName is appended after
					// a space only when present.
					String name = ((Client) appointment.customer).firstName + (Utility.isEmpty(appointment.customer.lastName) ? "" : " " + appointment.customer.lastName);
					viewHolder.customer.setText(name);
				}
			}

			// Both boxes are hidden first so a recycled row never keeps review or auto-checkout
			// content from another booking.
			viewHolder.reviewContainer.setVisibility(View.GONE); // hide the review box
			viewHolder.autoCheckoutCardInfo.setVisibility(View.GONE);

			// Check and populate review box
			boolean hasReview = false;

			// Only the first review is shown, with the review button hidden.
			if (!Utility.isEmpty(appointment.reviews)) {
				Review review = appointment.reviews.get(0);

				viewHolder.reviewContainer.setVisibility(View.VISIBLE);
				viewHolder.textView.setText(isAccount ? getContext().getString(R.string.you_gave) : getContext().getString(R.string.you_got));
				viewHolder.reviewBtn.setVisibility(View.GONE);
				viewHolder.reviewDivider.setVisibility(View.GONE);
				viewHolder.reviewPicturePadding.setVisibility(View.VISIBLE);
				viewHolder.ratingBar.setVisibility(View.VISIBLE);
				// rating out of 100, rounded down to half stars
				double result = (Math.floor(((review.ratingOverall / 20f) * 2)) / 2);
				viewHolder.ratingBar.setRating((float) result);
				hasReview = true;
			}

			// A paid booking (action 1) with no review gets a review button instead of stars.
			if (!hasReview && appointment.action == 1) {
				viewHolder.reviewContainer.setVisibility(View.VISIBLE);
				viewHolder.textView.setText(isAccount ? getContext().getString(R.string.you_gave) : getContext().getString(R.string.you_got));
				viewHolder.reviewBtn.setVisibility(View.VISIBLE);
				viewHolder.reviewDivider.setVisibility(View.VISIBLE);
				viewHolder.reviewPicturePadding.setVisibility(View.GONE);
				viewHolder.ratingBar.setRating(0);

				// Opens WelcomeActivity with the professional id, the appointment id and type 65
				// in its extras.
				viewHolder.reviewBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent i = new Intent(getContext(), WelcomeActivity.class);
						i.putExtra("proId", appointment.professional.id);
						i.putExtra("appointmentId", appointment.id);
						i.putExtra("type", 65);
						getContext().startActivity(i);
					}
				});
			}

			Calendar calendarItemTime = Calendar.getInstance();
			calendarItemTime.set(calendarItem.startYear, calendarItem.startMonth, calendarItem.startDay, calendarItem.startHour, calendarItem.startMin);
			Calendar end = Calendar.getInstance();
			end.set(calendarItem.endYear, calendarItem.endMonth, calendarItem.endDay, calendarItem.endHour, calendarItem.endMin);

			// The end time always carries am/pm. The start drops it when both times fall in the
			// same half of the day: 9:00–10:30 becomes "9:00 - 10:30 am", while 11:00–13:00
			// becomes "11:00 am - 1:00 pm", with the dash resource between and the whole string
			// lowercased.
			SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
			String toSet = dateFormat.format(end.getTime());
			boolean isAM = false;
			if (end.get(Calendar.HOUR_OF_DAY) < 12) {
				isAM = true;
			}

			if (isAM && calendarItemTime.get(Calendar.HOUR_OF_DAY) < 12) {
				dateFormat = new SimpleDateFormat("h:mm", Locale.getDefault());
			}

			if (!isAM && calendarItemTime.get(Calendar.HOUR_OF_DAY) >= 12) {
				dateFormat = new SimpleDateFormat("h:mm", Locale.getDefault());
			}

			toSet = dateFormat.format(calendarItemTime.getTime()) + " " + getContext().getString(R.string.dash) + " " + toSet;
			toSet = toSet.toLowerCase();

			viewHolder.day.setText(String.valueOf(calendarItem.startDay));
			// Expects a two-digit month at indices 5–6 of startBuffer, as in a yyyy-MM-dd prefix.
			// "06" becomes "6", then 6, then index 5 of month_unit_array. A non-digit there throws
			// NumberFormatException.
			String month = ((Appointment) calendarItem).startBuffer.substring(5, 7);
			if (month.charAt(0) == '0') {
				month = month.substring(1);
			}
			int monthOfYear = Integer.parseInt(month);
			viewHolder.month.setText(getContext().getResources().getTextArray(R.array.month_unit_array)[monthOfYear - 1]);

			int previousPosition = position-1;
			viewHolder.date.setText(toSet);

			String services = "";
			boolean isFirst = true;

			// Titles are joined with ", ", e.g. "Cut, Colour"; a null or empty service list shows
			// "Services".
			if (!Utility.isEmpty(appointment.services)) {
				for (Service service : appointment.services) {
					if (isFirst) {
						isFirst = false;
					} else {
						services += ", ";
					}

					services += service.title;
				}
			} else {
				services = "Services";
			}

			String id = calendarItem.id;
			// Keeps the last six characters of the id behind "VT"; an id shorter than six
			// characters throws StringIndexOutOfBoundsException.
			String shortenedBookingId = "VT" + id.substring(id.length() - 6);
			viewHolder.apptId.setText(shortenedBookingId);

			String price = "";

			// Deal bookings show the coupon's discounted price and others the total, each prefixed
			// " – " only when present.
			if (appointment.isDealBooking == 1) {
				if (!Utility.isEmpty(appointment.coupon)) {
					price = " – " + appointment.coupon.serviceDiscountedPriceDisplay;
				}
			} else {
				if (!Utility.isEmpty(appointment.priceTotalDisplay)) {
					price = " – " + appointment.priceTotalDisplay;
				}
			}

			viewHolder.service.setText(services + price);
			viewHolder.time.setText(calendarItem.duration + " mins");

			// reset
			viewHolder.coin.setVisibility(View.GONE);
			// Clears background, listener and clickability that the checkout branch may have put
			// on this recycled row.
			viewHolder.checkout.setBackgroundResource(android.R.color.transparent);
			viewHolder.checkout.setOnClickListener(null);
			viewHolder.checkout.setClickable(false);
			viewHolder.type.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			viewHolder.quickButtons.setVisibility(View.GONE);

			// The status checks run in order: cancelled, then the customer view of upcoming or
			// paid/no-show bookings, then no-show, paid, past-start awaiting checkout, and finally
			// future bookings showing the payment method.
			if (appointment.action == 3) {
				viewHolder.type.setText(R.string.appointment_cancelled_small);
				viewHolder.type.setTextColor(ContextCompat.getColor(getContext(), R.color.orange_500));
			} else if (isAccount && (now.before(calendarItemTime) || (now.after(calendarItemTime) && (appointment.action == 1 || appointment.action == 2)))) {
				if (appointment.action == 1) {
					if (!appointment.hasCustomerReview && pageType == FragmentBookingsList.TYPE_PENDING) {
					}
					viewHolder.type.setText(context.getString(R.string.paid));
					viewHolder.type.setTextColor(ContextCompat.getColor(getContext(), R.color.green_shade));
				} else if (appointment.action == 2) {
					String extraInfo = "";

					// priceWaive 0 means the no-show fee was charged; any other value shows it as
					// waived.
					if (appointment.priceWaive == 0) {
						extraInfo = " (Charged)";
					} else {
						extraInfo = " (Waived)";
					}

					viewHolder.type.setText(context.getString(R.string.no_show) + extraInfo);
					viewHolder.type.setTextColor(ContextCompat.getColor(getContext(), R.color.orange_500));
				} else {
					Calendar now = Calendar.getInstance();

					Calendar startC = Calendar.getInstance();
					startC.setTime(AppSettings.parseDate(appointment.start));
					// The thresholds below treat diff as milliseconds.
					long diff = Utility.datediff(now, startC);

					viewHolder.type.setTextColor(ContextCompat.getColor(context, R.color.grey_300));

					if (now.before(startC)) {
						String showDate = "";
						// 2.592e9 ms is 30 days. Example: 65 days is 5.616e9 ms, giving 2 after
						// truncation, so the label reads "in 2 months".
						if (diff > 2.592e9f) {
							int months = (int)(diff/2.592e9f);

							showDate = "in " + months + " months";
						} else if (diff > 86400000L) {
							// Days are rounded to the nearest whole day: 1.4 days gives 1 and
							// "tomorrow", while 1.6 days gives 2 and "in 2 days". Hours and
							// minutes below are truncated instead.
							double numDays = Math.round(diff/8.64e7);
							if ((int) numDays == 1) {
								showDate = "tomorrow";
								viewHolder.type.setTextColor(ContextCompat.getColor(context, R.color.turquoise_500));
							} else {
								showDate = "in " + (int) (numDays) + " days";
							}
						} else if (diff > 3600000L) {
							int hours = (int)(diff/3600000L);
							showDate = "in " + hours + " hours";

							viewHolder.type.setTextColor(ContextCompat.getColor(context, R.color.turquoise_500));
						} else {
							int minutes = (int)(diff/60000L);

							showDate = "in " + minutes + " mins";

							viewHolder.type.setTextColor(ContextCompat.getColor(context, R.color.turquoise_500));
						}

						viewHolder.type.setText(showDate);
					} else {
						// The start has passed but the booking is neither paid nor a no-show, so
						// it is shown as ongoing.
						viewHolder.type.setText(R.string.booking_ongoing);
						viewHolder.type.setTextColor(ContextCompat.getColor(context, R.color.marigold500));
					}
				}
			} else if (appointment.action == 2) {
				String extraInfo = "";

				if (appointment.priceWaive == 0) {
					extraInfo = " (Charged)";
				} else {
					extraInfo = " (Waived)";
				}

				viewHolder.type.setText(context.getString(R.string.no_show) + extraInfo);
				viewHolder.type.setTextColor(ContextCompat.getColor(getContext(), R.color.orange_500));
			} else if (appointment.action == 1) {
				String s = "";
				// The suffix is added only in the professional view, on the pending page, when the
				// professional has not yet reviewed.
				if (!appointment.hasProfessionalReview && pageType == FragmentBookingsList.TYPE_PENDING)
					s = " (Pending Rating)";

				viewHolder.type.setText(context.getString(R.string.paid) + s);
				viewHolder.type.setTextColor(ContextCompat.getColor(getContext(), R.color.green_shade));
			} else if (now.after(calendarItemTime)) {
				viewHolder.quickButtons.setVisibility(View.GONE);

				if (checkoutHandler != null && !isAccount) {
					viewHolder.coin.setVisibility(View.VISIBLE);
					viewHolder.checkout.setBackgroundResource(R.drawable.round_button_green);

					viewHolder.checkout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							checkoutHandler.onCheckout(appointment);
						}
					});
				}

				String onlineText = "";

				if (!Utility.isEmpty(appointment.creditCard)) {
					onlineText = "";
				}

				// Seconds are zeroed so the comparison against the end time is exact to the
				// minute.
				Calendar endC = Calendar.getInstance(Locale.getDefault());
				endC.set(calendarItem.endYear, calendarItem.endMonth, calendarItem.endDay, calendarItem.endHour, calendarItem.endMin, 0);

				// Auto checkout deadline after the booking ends
				Calendar endCAutocheckout = Calendar.getInstance(Locale.getDefault());
				endCAutocheckout.set(calendarItem.endYear, calendarItem.endMonth, calendarItem.endDay, calendarItem.endHour, calendarItem.endMin, 0);
				// Example: a booking ending at 17:00 has an auto-checkout deadline of 19:00.
				endCAutocheckout.add(Calendar.HOUR, AUTOCHECKOUT_TIME);

				// Before the end the label reads ongoing; between the end and the deadline it
				// reads completed or not checked out, with a countdown when a card is on file;
				// after the deadline it reads not checked out.
				if (now.before(endC)) {
					viewHolder.type.setText(onlineText + getContext().getString(R.string.booking_ongoing));
				} else if (now.before(endCAutocheckout)) {
					if (!Utility.isEmpty(appointment.creditCard)) {
						viewHolder.autoCheckoutCardInfo.setVisibility(View.VISIBLE);
						viewHolder.creditCardTv.setText(getContext().getString(R.string.booking_credit_card_auto_checkout_info));
						viewHolder.timer.setText(Utility.getTimeDifference(endCAutocheckout, now));
					} else {
						viewHolder.autoCheckoutCardInfo.setVisibility(View.GONE);
					}

					String s = isAccount ? getContext().getString(R.string.booking_completed) : getContext().getString(R.string.nocheckout);
					viewHolder.type.setText(s);
					viewHolder.type.setTextColor(ContextCompat.getColor(getContext(), R.color.turquoise_500));
				}
				else {
					viewHolder.type.setText(onlineText + getContext().getString(R.string.nocheckout));
					viewHolder.type.setTextColor(ContextCompat.getColor(getContext(), R.color.marigold500));
				}
			} else {
				// Payment
				if (!Utility.isEmpty(appointment.creditCard)) {
					viewHolder.type.setText(getContext().getString(R.string.online));
					viewHolder.type.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
				} else {
					viewHolder.type.setVisibility(View.GONE);
					viewHolder.type.setTextColor(ContextCompat.getColor(getContext(), R.color.grey));
				}
			}

			// Pages from the row's previous booking are removed before the pager is rebuilt or
			// hidden.
			viewHolder.pager.removeAllViews();
			if (showImages) {
				if(width == 0)
					width = AppSettings.getWidth(getContext());
				
				if (appointment.photosPhotos.size() > 0) {
					viewHolder.pager.setVisibility(View.VISIBLE);

					// Side padding is 5% of the width: a 1080 px screen gives 54 px padding, a 27
					// px page margin and a pager height of 1026 px. With clipToPadding off,
					// neighbouring photos peek in from the sides.
					int padding = (int)(width * 0.05f);
					viewHolder.pager.setClipToPadding(false);
					viewHolder.pager.setPageMargin(padding / 2);

					viewHolder.pager.setPadding(padding, 0, padding, 0);
					// Keeps two pages on each side attached, so nearby photos need not be re-added
					// while swiping.
					viewHolder.pager.setOffscreenPageLimit(2);

					ViewGroup.LayoutParams params = viewHolder.pager.getLayoutParams();
					params.height = width - padding;

					viewHolder.pager.setLayoutParams(params);
					viewHolder.pager.setAdapter(new GalleryPager(appointment.photosPhotos));
				} else
					viewHolder.pager.setVisibility(View.GONE);
			} else
				viewHolder.pager.setVisibility(View.GONE);
		}

		return rowView;
	}

	@Override
	public CalendarItem getItem(int position) {
		// Reads from list, since ArrayAdapter's own storage is never filled.
		return list.get(position);
	}

	@Override
	public int getPosition(CalendarItem item) {
		return list.indexOf(item);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		// hideAllItems reports an empty list without touching the data.
		return hideAllItems ? 0 : list.size();
	}

	/**
	 * One holder per inflated row; only the fields belonging to that row's layout are assigned,
	 * and the rest stay null.
	 */
	static class ViewHolder {
		TextView customer, date, booking, service, time, type;
		TextView location;
		TextView textView;
		ImageView userImg;
		ImageView reviewDivider;
		TextView apptId;
		View coin;
		View dateBox, quickButtons, checkout;
		TextView day, month;
		View reviewLine;
		View reviewPicturePadding;
		ViewPager pager;
		RatingBar ratingBar;
		Button reviewBtn;
		LinearLayout reviewContainer;
		View autoCheckoutCardInfo;
		TextView timer;
		TextView creditCardTv;
	}

	/**
	 * Covers view types 0 to 4 returned by getItemViewType.
	 */
	static final int TYPE_COUNT = 5;

	@Override
	public int getItemViewType(int position) {
		// Example: an item with type 4 returns view type 2 and is inflated as a subheader; unknown
		// codes fall to 0, the appointment layout.
		return list.get(position).type == 3 ? 1 : 
			list.get(position).type == 4 ? 2 :
			list.get(position).type == 5 ? 3 :
			list.get(position).type == 1 ? 4 :
			0;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public boolean isEnabled(int position) {
		// Appointment rows are always clickable; headers, blocks and empty rows are clickable only
		// when overrideEnable is set.
		return getItemViewType(position) == 0 || list.get(position).overrideEnable;
	}
	
	/**
	 * Builds one SquareImageView per photo up front and loads each with Glide. The pager then
	 * attaches and detaches these same prebuilt views instead of inflating new ones.
	 */
	private class GalleryPager extends PagerAdapter {
		String IMAGE[];
		ArrayList<SquareImageView> layouts = new ArrayList<SquareImageView>();

		public GalleryPager(ArrayList<Photo> photos) {
			IMAGE = new String[photos.size()];
			
			for (int i = 0; i < photos.size(); i++) {
				SquareImageView newImage = new SquareImageView(getContext());
				newImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				Glide.with(context).load(photos.get(i).image).into(newImage);
				// The full URL array goes to GalleryDialog together with the tapped view's index,
				// so the dialog opens on the photo that was tapped.
				IMAGE[i] = photos.get(i).image;
				// The index tag is read back in the click listener to tell GalleryDialog which
				// photo to start on.
				newImage.setTag(i);
				newImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GalleryDialog.create((Integer) v.getTag(), IMAGE, true);
					}
				});

				layouts.add(newImage);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			// The prebuilt view itself is the page key, which isViewFromObject checks by identity.
			collection.addView(layouts.get(position), 0);
			return layouts.get(position);
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			collection.removeView((SquareImageView) view);
		}

		@Override
		public int getCount() {
			return layouts.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((SquareImageView) object);
		}
	}

	/**
	 * Hours after a booking's end during which it can still be checked out before the "no
	 * checkout" state.
	 */
	private static final int AUTOCHECKOUT_TIME = 2;
}
