/*
 * Renders a calendar list as ListView rows of five kinds: time blocks (item type 1), an empty
 * placeholder (item type 5), headers (item type 3), subheaders (item type 4) and appointments (any
 * other item type). getItemViewType maps each item type to a view type, so a recycled row always
 * has the layout its item needs. getView inflates a row once, keeps its child views in a
 * ViewHolder stored as the row tag, and then binds data on every call. Appointment rows show the
 * professional's side when isAccount is true and the customer's side otherwise. Their status text
 * comes from the action code and the current time compared with the booking's start and end, and
 * an optional photo pager is built by GalleryPager. The rows read the list passed to the
 * constructor, not ArrayAdapter's own storage.
 */
package com.priviro.services.home.artist.home.bookings;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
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

public class ProfessionalAppointmentsAdapter extends ArrayAdapter<CalendarItem> {

	/**
	 * Refreshed at the start of every getView call, so time-based status text is correct only as
	 * of the moment a row is bound.
	 */
	Calendar now;
	Fragment fragment;
	String[] timeUnit;;
	List<CalendarItem> list;
	int width;
	boolean showImages;
	/**
	 * Must equal the number of distinct values getItemViewType can return, which are 0 to 4.
	 */
	static final int TYPE_COUNT = 5;
	boolean isAccount = false;
	/**
	 * Number of hours after an appointment's end during which the row shows the auto-checkout
	 * countdown.
	 */
	private static final int AUTOCHECKOUT_TIME = 2;
	/**
	 * May be null, in which case past appointments get no checkout button.
	 */
	FragmentProfessionalAppointmentsList.CheckoutHandler checkoutHandler;

	public boolean hideAllItems = false;
	public int customHeader;
	/**
	 * Compared with FragmentProfessionalAppointmentsList.TYPE_PENDING to decide whether "Pending
	 * Review" or "Pending Rating" suffixes appear.
	 */
	int pageType;
	private final RequestManager requestManager;

	public ProfessionalAppointmentsAdapter(Fragment fragment, int resource, List<CalendarItem> objects, boolean isAccount, int pageType, RequestManager requestManager, FragmentProfessionalAppointmentsList.CheckoutHandler checkoutHandler) {
		// No objects are passed to the superclass, so its internal list stays empty; getCount,
		// getItem and getPosition are overridden to read the list field instead.
		super(fragment.getActivity(), resource);
		this.fragment = fragment;
		list = objects;
		timeUnit = fragment.getActivity().getResources().getStringArray(R.array.time_unit_array);
		this.isAccount = isAccount;
		this.pageType = pageType;
		this.requestManager = requestManager;
		this.checkoutHandler = checkoutHandler;
	}

	public boolean isShowImages() {
		return showImages;
	}

	public void setShowImages(boolean showImages) {
		this.showImages = showImages;
	}

	static class ViewHolder {
		TextView booking;
		TextView
		customer,
		date,
		service,
		location,
		time,
		price,
		type,
		month,
		day,
		apptId,
		timer,
		creditCardTv,
		textView;
		Button reviewBtn;
		ViewPager pager;
		ImageView userImg,
		reviewDivider;
		View quickButtons,
		checkout,
		coin,
		dateBox,
		autoCheckoutCardInfo,
		reviewPicturePadding;
		LinearLayout reviewContainer;
		RatingBar ratingBar;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item's own type decides the layout for block and empty rows; for the others the
		// mapped view type decides it. This matches the mapping in getItemViewType, so a
		// convertView handed back for a position always holds the same layout.
		now = Calendar.getInstance();
		View rowView = convertView;
		ViewHolder viewHolder;
		int type = getItemViewType(position);
		final CalendarItem calendarItem = list.get(position);

		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Only the fields belonging to the inflated layout are filled; the rest stay null.
			// Binding below must therefore follow the same branch choice.
			viewHolder = new ViewHolder();

			if (calendarItem.type == 1) {
				rowView = inflater.inflate(R.layout.list_block, parent, false);
				viewHolder.booking = (TextView) rowView.findViewById(R.id.desc);
				viewHolder.time = (TextView) rowView.findViewById(R.id.time);
			} else if (calendarItem.type == 5) {
				rowView = inflater.inflate(R.layout.list_appointment_empty, parent, false);
				viewHolder.booking = (TextView) rowView.findViewById(R.id.text);
			} else if (type == 1) {
				// customHeader is public, so a caller can set another layout before the first
				// header is inflated. That layout must contain a TextView with id text.
				if(customHeader == 0) customHeader = R.layout.list_appointment_header;
				rowView = inflater.inflate(customHeader, parent, false);
				viewHolder.booking = (TextView) rowView.findViewById(R.id.text);
			} else if (type == 2) {
				rowView = inflater.inflate(R.layout.list_appointment_subheader, parent, false);
				viewHolder.booking = (TextView) rowView.findViewById(R.id.text);
			} else {
				rowView = inflater.inflate(R.layout.list_appointment, parent, false);
				viewHolder.customer = (TextView) rowView.findViewById(R.id.customer);
				viewHolder.date = (TextView) rowView.findViewById(R.id.date);
				viewHolder.service = (TextView) rowView.findViewById(R.id.service);
				viewHolder.location = (TextView) rowView.findViewById(R.id.location);
				viewHolder.time = (TextView) rowView.findViewById(R.id.time);
				viewHolder.price = (TextView) rowView.findViewById(R.id.price);
				viewHolder.type = (TextView) rowView.findViewById(R.id.type);
				viewHolder.userImg = (ImageView) rowView.findViewById(R.id.photo);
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
				viewHolder.reviewContainer = (LinearLayout) rowView.findViewById(R.id.rl_review_item_container);
				viewHolder.reviewDivider=  (ImageView) rowView.findViewById(R.id.review_divider);
				viewHolder.reviewBtn = (Button) rowView.findViewById(R.id.review_button);
				viewHolder.reviewPicturePadding = (View) rowView.findViewById(R.id.picturePadding);
				viewHolder.ratingBar = (RatingBar) rowView.findViewById(R.id.rb_pro_profile_review);
				viewHolder.textView = (TextView) rowView.findViewById(R.id.txt);
			}

			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		if (calendarItem.type == 5) {
			// When isAccount is false the placeholder keeps the text from its layout.
			if(isAccount) viewHolder.booking.setText(R.string.booking_none);
		} else if (calendarItem.type == 1) {
			// The block text is either showDay or "All Day", then a bullet and the start date in
			// "E, dd MMM yyyy". Month fields follow Calendar's zero-based months because they are
			// passed straight to Calendar.set.
			SimpleDateFormat dateFormat = new SimpleDateFormat("E, dd MMM yyyy", Locale.getDefault());
			Calendar c = Calendar.getInstance();
			c.set(calendarItem.startYear, calendarItem.startMonth, calendarItem.startDay, calendarItem.startHour, calendarItem.startMin);
			String toSet = calendarItem.showDay;
			if(calendarItem.isAllDay) toSet = "All Day";
			toSet += " \u2022 "+dateFormat.format(c.getTime());

			// An end date is appended after " - " only when the block spans more than one calendar
			// day; hours alone never add it.
			if (calendarItem.startYear != calendarItem.endYear || 
					calendarItem.startMonth != calendarItem.endMonth ||
					calendarItem.startDay != calendarItem.endDay) {
				Calendar end = Calendar.getInstance();
				end.set(calendarItem.endYear, calendarItem.endMonth, calendarItem.endDay, calendarItem.endHour, calendarItem.endMin);
				toSet	+= " - "+dateFormat.format(end.getTime());
			}

			viewHolder.booking.setText(calendarItem.desc);
			viewHolder.time.setText(toSet);
		} else if(type ==1|| type ==2) {
			viewHolder.booking.setText(calendarItem.desc);
		} else {
			// Every item that reaches this branch must be an Appointment, or the cast throws
			// ClassCastException.
			final Appointment appointment = (Appointment) calendarItem;
			viewHolder.type.setVisibility(View.VISIBLE);

			// Each branch sets the image explicitly, either a Glide load or the placeholder, so a
			// recycled row never keeps the previous booking's picture.
			if(isAccount) {
				if (!Utility.isEmpty(appointment.professional.userImg)) {
					requestManager.load(appointment.professional.userImg)
							.crossFade()
							.placeholder(R.drawable.ic_nav_profile_placeholder)
							.transform(new CircleTransform(getContext()))
							.into(viewHolder.userImg);
				} else if (!Utility.isEmpty(appointment.professional.getAccount()) &&
						!Utility.isEmpty(appointment.professional.getAccount().getImage())) {
					requestManager.load(appointment.professional.getAccount().getImage())
							.crossFade()
							.placeholder(R.drawable.ic_nav_profile_placeholder)
							.transform(new CircleTransform(getContext()))
							.into(viewHolder.userImg);
				} else {
					viewHolder.userImg.setImageResource(R.drawable.ic_nav_profile_placeholder);
				}
				// Prefers the professional's username and falls back to the full name.
				String s = !Utility.isEmpty(appointment.professional_username) ?
						appointment.professional_username :
						appointment. professional_name;
				viewHolder.customer.setText(s);
			} else {
				if(!Utility.isEmpty(appointment.customer)) {
					if(!Utility.isEmpty(appointment.customer.user) && !Utility.isEmpty(appointment.customer.user.getImage())) {
						requestManager.load(appointment.customer.user.getImage())
								.crossFade()
								.placeholder(R.drawable.ic_nav_profile_placeholder)
								.transform(new CircleTransform(getContext()))
								.into(viewHolder.userImg);
					} else {
						viewHolder.userImg.setImageResource(R.drawable.ic_nav_profile_placeholder);
					}
					// Last name is appended with a space only if present, giving "Ann" or "Ann
					// Lee".
					String name = ((Client) appointment.customer).firstName + (Utility.isEmpty(appointment.customer.lastName)? "" : " " + appointment.customer.lastName);
					viewHolder.customer.setText(name);

					// Builds, for example, "12 Main St,\nSpringfield 12345". If there is no first
					// address line, the text starts with ",\n".
					String addressLocation = "";
					if (!Utility.isEmpty(appointment.addressAddress1)) {
						addressLocation += appointment.addressAddress1;
					}
					if (!Utility.isEmpty(appointment.addressCity)) {
						addressLocation += ",\n" + appointment.addressCity;
					}
					if (!Utility.isEmpty(appointment.addressPostalCode)) {
						addressLocation += " " + appointment.addressPostalCode;
					}

					// Bookings with a vpay value never show an address.
					if(appointment.vpay != null) {
						viewHolder.location.setVisibility(View.GONE);
					} else {
						viewHolder.location.setVisibility(View.VISIBLE);
						viewHolder.location.setText(addressLocation);
					}
				} else {
					viewHolder.userImg.setImageResource(R.drawable.ic_nav_profile_placeholder);
					viewHolder.customer.setText("");
					viewHolder.location.setVisibility(View.GONE);
				}
			}
			// Reset before the checks below so that a recycled row does not keep review or card
			// info from another booking.
			viewHolder.reviewContainer.setVisibility(View.GONE);
			viewHolder.autoCheckoutCardInfo.setVisibility(View.GONE);

			if(!Utility.isEmpty(appointment.reviews)){
				Review review = appointment.reviews.get(0);
				viewHolder.reviewContainer.setVisibility(View.VISIBLE);
				viewHolder.textView.setText(isAccount ? getContext().getString(R.string.you_gave): getContext().getString(R.string.you_got));
				viewHolder.reviewBtn.setVisibility(View.GONE);
				viewHolder.reviewDivider.setVisibility(View.GONE);
				viewHolder.reviewPicturePadding.setVisibility(View.VISIBLE);
				viewHolder.ratingBar.setVisibility(View.VISIBLE);
				// Divides the overall rating by 20 and floors the result to half stars. For
				// example, 87 gives 4.35, doubled to 8.7, floored to 8, halved to 4.0.
				viewHolder.ratingBar.setRating((float)(Math.floor((review.ratingOverall/20F)*2)/2));
			}

			// Built from the item's split fields. Seconds and milliseconds keep their current
			// values because set only touches the fields passed.
			Calendar calendarItemTime = Calendar.getInstance();
			calendarItemTime.set(calendarItem.startYear, calendarItem.startMonth, calendarItem.startDay, calendarItem.startHour, calendarItem.startMin);
			Calendar end = Calendar.getInstance();
			end.set(calendarItem.endYear, calendarItem.endMonth, calendarItem.endDay, calendarItem.endHour, calendarItem.endMin);

			// The end time always carries AM/PM, and the start time drops it when both fall in the
			// same half of the day. So 9:00 to 10:30 AM reads "9:00 - 10:30 AM", while 11:00 to
			// 13:00 reads "11:00 AM - 1:00 PM", with the dash taken from a string resource.
			SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
			String toSet = dateFormat.format(end.getTime());
			boolean isAM = end.get(Calendar.HOUR_OF_DAY) < 12 ? true : false;

			if(isAM && calendarItemTime.get(Calendar.HOUR_OF_DAY) < 12) {
				dateFormat = new SimpleDateFormat("h:mm", Locale.getDefault());
			}

			if(!isAM && calendarItemTime.get(Calendar.HOUR_OF_DAY) >= 12) {
				dateFormat = new SimpleDateFormat("h:mm", Locale.getDefault());
			}
			toSet = dateFormat.format(calendarItemTime.getTime()) + " " + getContext().getString(R.string.dash) + " " + toSet;

			viewHolder.day.setText(String.valueOf(calendarItem.startDay));
			// Indexed by Calendar.MONTH, so month_unit_array needs at least twelve entries,
			// starting with January at index 0.
			viewHolder.month.setText(getContext().getResources().getTextArray(R.array.month_unit_array)[calendarItemTime.get(Calendar.MONTH)]);
			viewHolder.date.setText(toSet);

			// services
			String services = "";
			boolean isFirst = true;
			// The service label is chosen in this order: vpay text, then the deal coupon's
			// campaign name, then the service titles joined by ", ", giving "Cut, Color" for two
			// services.
			if (appointment.vpay != null) {
				services = getContext().getString(R.string.vpay);
			} else if (appointment.isDealBooking == 1) {
				services = !Utility.isEmpty(appointment.coupon) ? appointment.coupon.campaign.name : "";
			} else if(!Utility.isEmpty(appointment.services))  {
				for (Service service : appointment.services) {
					if (isFirst) {
						isFirst = false;
					} else {
						services += ", ";
					}

					services += service.title;
				}
			}

			// Keeps "VT" plus the id's last six characters, so "abc123456789" becomes "VT456789".
			// An id shorter than six characters makes substring throw.
			final String shortenedBookingId = "VT" + calendarItem.id.substring(calendarItem.id.length() - 6);
			viewHolder.apptId.setText(shortenedBookingId);

			String price;
			// The price is prefixed with an en dash and left empty when there is nothing to show.
			if (appointment.isDealBooking == 1) {
				price = !Utility.isEmpty(appointment.coupon) ? " \u2013 " + appointment.coupon.serviceDiscountedPriceDisplay : "";
			} else {
				price = !Utility.isEmpty(appointment.priceTotalDisplay) ? " \u2013 " + appointment.priceTotalDisplay : "";
			}

			viewHolder.service.setText(services + price);
			// These resets clear click handlers, backgrounds, icons and visibility set for an
			// earlier booking in this recycled row before the status branches apply their own.
			viewHolder.time.setText(calendarItem.duration + " mins");
			viewHolder.coin.setVisibility(View.GONE);
			viewHolder.checkout.setBackgroundResource(android.R.color.transparent);
			viewHolder.checkout.setOnClickListener(null);
			viewHolder.checkout.setClickable(false);
			viewHolder.type.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			viewHolder.quickButtons.setVisibility(View.GONE);

			Calendar startC = Calendar.getInstance();
			// Parsed from the appointment's start string and used only for the upcoming countdown.
			// It is separate from calendarItemTime, which is built from the item's split fields.
			startC.setTime(AppSettings.parseDate(appointment.start));

			// Cancelled (action 3) wins first. For account rows, a past booking reaches the next
			// branch only if it is paid (1) or a no-show (2), so that branch's final else covers
			// only upcoming account bookings.
			if (appointment.action == 3) {
				viewHolder.type.setText(R.string.appointment_cancelled_small);
				viewHolder.type.setTextColor(ContextCompat.getColor(getContext(), R.color.orange_500));
			} else if (isAccount && (now.before(calendarItemTime) || (now.after(calendarItemTime) && (appointment.action == 1 || appointment.action == 2)))) {
				if (appointment.action == 1) {
					String extraInfo = appointment.hasCustomerReview || pageType != FragmentProfessionalAppointmentsList.TYPE_PENDING ?
							"" :
							" (Pending Review)";

					// Payment method 1 shows Cash, 2 shows Credit Card, and any other value shows
					// Complimentary.
					String paidType = appointment.paymentMethod == 1 ? "Cash" :
							(appointment.paymentMethod == 2 ? "Credit Card" : "Complimentary");

					viewHolder.type.setText("Paid (" + paidType + ")" + extraInfo);
					viewHolder.type.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_green));
				} else if (appointment.action == 2) {
					// Only a priceWaive of exactly 0 counts as charged; any other value shows
					// Waived.
					String extraInfo = appointment.priceWaive == 0.0f ? " (Charged)" : " (Waived)";
					viewHolder.type.setText("No Show" + extraInfo);
					viewHolder.type.setTextColor(ContextCompat.getColor(getContext(), R.color.orange_500));
				} else {
					int red = ContextCompat.getColor(getContext(), R.color.orange_500);
					// Both parts are colored through HTML and joined, with the "Confirmed" line on
					// top and the payment notice below, before Html.fromHtml renders them.
					String customer_caution= Utility.getInstance().formatStringColor(getContext().getString(R.string.cc_payment_notification), red);

					int orange = ContextCompat.getColor(getContext(), R.color.orange);
					String confirmed = Utility.getInstance().formatStringColor("Confirmed<br/>", orange);
					String fulltext = confirmed + customer_caution;

					viewHolder.type.setText(Html.fromHtml(fulltext));
				}
			} else if (appointment.action == 2) {
				String extraInfo = appointment.priceWaive == 0.0f ? " (Charged)" : " (Waived)";
				viewHolder.type.setText("No Show" + extraInfo);
				viewHolder.type.setTextColor(ContextCompat.getColor(getContext(), R.color.orange_500));
			} else if (appointment.action == 1) {
				String s = (appointment.hasProfessionalReview || pageType != FragmentProfessionalAppointmentsList.TYPE_PENDING) ? "" : " (Pending Rating)";
				viewHolder.type.setText("Paid" + s);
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

				String onlineText = !Utility.isEmpty(appointment.creditCard) ? "" : "";
				// endC is the booking end with seconds zeroed, and endCAutocheckout is that time
				// plus AUTOCHECKOUT_TIME hours. Before endC the row shows ongoing; before
				// endCAutocheckout it shows the countdown text; after that it shows no checkout.
				Calendar endC = Calendar.getInstance(Locale.getDefault());
				endC.set(calendarItem.endYear, calendarItem.endMonth, calendarItem.endDay, calendarItem.endHour, calendarItem.endMin, 0);
				Calendar endCAutocheckout = Calendar.getInstance(Locale.getDefault());
				endCAutocheckout.set(calendarItem.endYear, calendarItem.endMonth, calendarItem.endDay, calendarItem.endHour, calendarItem.endMin, 0);
				endCAutocheckout.add(Calendar.HOUR, AUTOCHECKOUT_TIME);

				if (now.before(endC)) {
					viewHolder.type.setText(onlineText + getContext().getString(R.string.booking_ongoing_pro));
				} else if(now.before(endCAutocheckout)) {
					int sec, min, hour;
					long diff = (endCAutocheckout.getTimeInMillis() - now.getTimeInMillis()) / 1000;
					sec = (int) (diff % 60);
					min = (int) ((diff % 3600) / 60);
					hour = (int) (diff / 3600);

					String showDiff = "";
					if (hour > 0) {
						showDiff += hour+":";
					}

					if (min > 0) {
						showDiff += String.format("%02d", min)+":";
					}

					showDiff += String.format("%02d", sec);

					// The charge notice and its timer appear only when the booking has a credit
					// card. The timer text comes from Utility.getTimeDifference between the
					// auto-checkout time and now.
					if(!Utility.isEmpty(appointment.creditCard)) {
						viewHolder.autoCheckoutCardInfo.setVisibility(View.VISIBLE);
						viewHolder.creditCardTv.setText(getContext().getString(R.string.booking_pro_credit_card_charge_info));
						viewHolder.timer.setText(Utility.getTimeDifference(endCAutocheckout, now));
					} else {
						viewHolder.autoCheckoutCardInfo.setVisibility(View.GONE);
					}
					String s = isAccount ? getContext().getString(R.string.booking_completed) : getContext().getString(R.string.nocheckout);
					viewHolder.type.setText(s);
					viewHolder.type.setTextColor(ContextCompat.getColor(getContext(), R.color.marigold500));
				} else {
					viewHolder.type.setText(onlineText + getContext().getString(R.string.nocheckout));
					viewHolder.type.setTextColor(ContextCompat.getColor(getContext(), R.color.marigold500));
				}
			} else if(now.before(calendarItemTime)) {
				viewHolder.type.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_300));

				// The difference is treated as milliseconds. The thresholds equal 30 days, one day
				// and one hour, and months and hours are truncated while days are rounded. For
				// example, 36 hours gives round(1.5) = 2, which reads "in 2 days", while 30 hours
				// rounds to 1 and reads "tomorrow".
				long diff = Utility.datediff(now, startC);
				if(now.before(startC)) {
					String showDate;
					if(diff > 2592000000f) {
						showDate = "in "+((int) (diff / 2592000000f))+" months";
					} else if(diff > 86400000) {
						double numDays = Math.round(diff / 86400000d);

						if((int) numDays == 1) {
							showDate = "tomorrow";
							viewHolder.type.setTextColor(ContextCompat.getColor(getContext(), R.color.turquoise_500));
						} else {
							showDate = "in "+(int) numDays+" days";
						}
					} else if(diff > 3600000) {
						showDate = "in "+(int) (diff / 3600000)+" hours";
						viewHolder.type.setTextColor(ContextCompat.getColor(getContext(), R.color.turquoise_500));
					} else {
						showDate = "in "+(int) (diff / 60000)+" mins";
						viewHolder.type.setTextColor(ContextCompat.getColor(getContext(), R.color.turquoise_500));
					}
					viewHolder.type.setText(showDate);
				} else {
					viewHolder.type.setText(R.string.booking_ongoing);
					viewHolder.type.setTextColor(ContextCompat.getColor(getContext(), R.color.turquoise_500));
				}
			} else if(!Utility.isEmpty(appointment.creditCard)) {
				viewHolder.type.setText(getContext().getString(R.string.online_booking));
				viewHolder.type.setTextColor(ContextCompat.getColor(getContext(), R.color.turquoise_500));
			} else {
				viewHolder.type.setText(getContext().getString(R.string.manual_booking_pro));
				viewHolder.type.setTextColor(ContextCompat.getColor(getContext(), R.color.grey));
			}

			// Clears pages left by a previous booking's adapter before a new one is attached or
			// the pager is hidden.
			viewHolder.pager.removeAllViews();

			if(showImages) {
				// The screen width is read once and cached for all later rows.
				if(width==0) 
					width = AppSettings.getWidth(getContext());

				// photosPhotos must not be null when images are shown.
				if(appointment.photosPhotos.size()>0) {
					viewHolder.pager.setVisibility(View.VISIBLE);
					// Padding is 5% of the width, and the margin between pages is half of that.
					// With clipping off, neighbouring photos show at the edges. For a width of
					// 1080 this gives padding 54, margin 27 and a pager height of 1026.
					int padding = (int)(width*0.05f);
					viewHolder.pager.setClipToPadding(false);
					viewHolder.pager.setPageMargin(padding/2);
					viewHolder.pager.setPadding(padding, 0, padding, 0);
					viewHolder.pager.setOffscreenPageLimit(2);
					ViewGroup.LayoutParams params = viewHolder.pager.getLayoutParams();
					params.height = (width-padding);
					viewHolder.pager.setLayoutParams(params);

					viewHolder.pager.setAdapter(new GalleryPager(appointment.photosPhotos));
				} else {
					viewHolder.pager.setVisibility(View.GONE);
				}
			} else {
				viewHolder.pager.setVisibility(View.GONE);
			}
		}

		return rowView;
	}

	/**
	 * Builds one square image view per photo up front and loads each with Glide. Each view's tag
	 * holds its index, so a tap opens GalleryDialog at that photo with every URL in the set. Views
	 * are kept for the pager's lifetime and added back when a page is instantiated again.
	 */
	private class GalleryPager extends PagerAdapter {
		ArrayList<SquareImageView> layouts = new ArrayList<>();
		String[] IMAGE;

		public GalleryPager(ArrayList<Photo> photos) {
			IMAGE = new String[photos.size()];

			for(int i = 0; i < photos.size(); i++) {
				SquareImageView newImage = new SquareImageView(getContext());
				newImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				Glide.with(getContext()).load(photos.get(i).image).into(newImage);
				IMAGE[i] = photos.get(i).image;

				newImage.setTag(i);
				newImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GalleryDialog dialog = GalleryDialog.create((Integer) v.getTag(), IMAGE, true);
						dialog.show(fragment.getChildFragmentManager(), "gallery");
					}
				});

				layouts.add(newImage);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			// The prebuilt view itself is returned as the page key, which isViewFromObject
			// compares by identity.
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
			return view == (SquareImageView) object;
		}
	}

	@Override
	public CalendarItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getPosition(CalendarItem item) {
		return list.indexOf(item);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids do not stay attached to an item when the list changes.
		return position;
	}

	@Override
	public int getCount() {
		// Hides every row without touching the list, so switching the flag back restores them
		// after notifyDataSetChanged.
		return hideAllItems ? 0 : list.size();
	}

	@Override
	public int getItemViewType(int position) {
		return list.get(position).type == 3 ? 1
				:list.get(position).type == 4 ?2
				:list.get(position).type == 5 ?3
				: list.get(position).type == 1 ?4:0;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only appointment rows are clickable, unless an item sets overrideEnable.
		return getItemViewType(position) == 0 || list.get(position).overrideEnable;
	}
}
