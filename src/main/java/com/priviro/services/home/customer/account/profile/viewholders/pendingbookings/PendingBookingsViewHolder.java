/*
 * Fills one list row for a customer's pending appointment and routes taps on that row. onBind
 * treats the item's booking as an Appointment. It loads the professional's photo, splits the start
 * and end strings into day, month name, time range and an a.m./p.m. suffix, joins the service
 * titles with the total price, shortens the id, and picks a countdown label and colour.
 * onItemClick either posts a navigation event or posts the booking as a sticky event and then
 * opens the booking detail screen. getCheckoutHandler builds the handler that opens
 * WelcomeActivity for checkout or no-show, passing the appointment as a sticky event or as JSON.
 */
package com.priviro.services.home.customer.account.profile.viewholders.pendingbookings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.PriviroReactActivity;
import com.priviro.services.event.CalendarItemSelectedEvent;
import com.priviro.services.event.CheckoutAppointmentEvent;
import com.priviro.services.event.NavigateToDiscoveryViewEvent;
import com.priviro.services.home.artist.home.bookings.FragmentProfessionalAppointmentsList;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.home.welcome.WelcomeActivity;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.CalendarItem;
import com.priviro.services.model.DiscoveryItemAccount;
import com.priviro.services.model.Service;
import com.priviro.services.util.CircleTransform;
import com.priviro.services.util.Utility;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class PendingBookingsViewHolder extends BaseViewHolder<DiscoveryItemAccount> {

    /**
     * Millisecond units for the countdown: 60,000 ms is one minute and 86,400,000 ms is one day.
     */
    private static final long MINUTE_MILLIS = 60000L;
    private static final long DAY_MILLIS = 86400000L;

    @BindView(R.id.rl_row_view)
    RelativeLayout relativeLayout;

    @BindView(R.id.photo)
    ImageView userImg;

    @BindView(R.id.customer)
    TextView customer;

    @BindView(R.id.location)
    TextView location;

    @BindView(R.id.day)
    TextView dayOfMonth;

    @BindView(R.id.month)
    TextView monthOfYear;

    @BindView(R.id.date)
    TextView timeOfDay;

    @BindView(R.id.apptId)
    TextView apptId;

    @BindView(R.id.service)
    TextView service;

    @BindView(R.id.type)
    TextView timeToService;

    @BindView(R.id.rl_review_item_container)
    LinearLayout reviewContainer;

    /**
     * Chooses the customer view (artistPOV false) or the professional view (artistPOV true) in
     * onItemClick. It is initialised to true.
     */
    private boolean isAccount = true;
    /**
     * Rebuilt and stored on every onBind through getCheckoutHandler.
     */
    private FragmentProfessionalAppointmentsList.CheckoutHandler checkoutHandler;

    public PendingBookingsViewHolder(ViewGroup viewGroup) {
        super(viewGroup, R.layout.list_appointment);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void onBind(DiscoveryItemAccount discoveryItem) {

        checkoutHandler = getCheckoutHandler(context);
        // The cast needs the runtime type of booking to be Appointment; any other CalendarItem
        // throws ClassCastException.
        Appointment appointment = (Appointment) discoveryItem.booking;

        CalendarItem calendarItem = discoveryItem.booking;

        // Photo source order is the professional's userImg, then the account image, then the
        // placeholder. The placeholder is set explicitly so a row keeps no image from an earlier
        // item.
        if (!Utility.isEmpty(appointment.professional.userImg)) {
            Glide.with(context).load(appointment.professional.userImg)
                    .crossFade()
                    .placeholder(R.drawable.ic_nav_profile_placeholder)
                    .transform(new CircleTransform(context))
                    .into(userImg);

        } else if (!Utility.isEmpty(appointment.professional.getAccount()) && !Utility.isEmpty(appointment.professional.getAccount().getImage())) {
            Glide.with(context).load(appointment.professional.getAccount().getImage())
                    .crossFade()
                    .placeholder(R.drawable.ic_nav_profile_placeholder)
                    .transform(new CircleTransform(context))
                    .into(userImg);
        } else {
            userImg.setImageResource(R.drawable.ic_nav_profile_placeholder);
        }

        String proName = appointment.professional.username;
        customer.setText(proName);

        String addressLocation = appointment.addressAddress1 + ",\n" + appointment.addressCity + " " +appointment.addressPostalCode;
        location.setText(addressLocation);


        // Expects "date time" separated by one space, with the date as year-month-day. For
        // example, the time "14:05:00" gives hour "14", which is 14, so it is p.m., and the shown
        // time is "14:05". A start with no space makes startDateTime[1] throw.
        String getStart = appointment.start;
        String[] startDateTime = getStart.split(" ");
        String startDate = startDateTime[0];
        String startTime = startDateTime[1];
        String hourOfDay = startTime.split(":")[0];
        // Strips one leading zero, so "09" becomes "9" and "00" becomes "0".
        if (hourOfDay.charAt(0) == '0') {
            hourOfDay = hourOfDay.substring(1);
        }
        int hour = Integer.parseInt(hourOfDay);
        boolean am = hour<12;
        // Keeps only "HH:mm", so the 24-hour value is shown next to the suffix.
        startTime = startTime.substring(0, 5);

        String getEnd = appointment.end;
        String[] endDateTime = getEnd.split(" ");
        String endDate = endDateTime[0];
        String endTime = endDateTime[1];
        endTime = endTime.substring(0, 5);

        String[] dateFormat = startDate.split("-");
        String year = dateFormat[0];
        String month = dateFormat[1];
        String day = dateFormat[2];

        dayOfMonth.setText(day);

        if (month.charAt(0) == '0') {
            month = month.substring(1);
        }
        int monthNumber = Integer.parseInt(month);

        // Month "03" becomes 3, which reads index 2 of month_unit_array. The array needs at least
        // twelve entries.
        monthOfYear.setText(context.getResources().getTextArray(R.array.month_unit_array)[monthNumber - 1]);

        // The suffix follows the start hour only. A 11:30–12:30 slot shows "a.m".
        if (am) {
            timeOfDay.setText(startTime + " – " + endTime + " a.m");
        } else {
            timeOfDay.setText(startTime + " – " + endTime + " p.m.");
        }

        String services = "";
        boolean isFirst = true;
        // Titles are joined with ", ", so ["Cut", "Colour"] becomes "Cut, Colour". An empty list
        // gives "".
        for (Service service : appointment.services
                ) {

            if (isFirst) {
                isFirst = false;
            } else {
                services += ", ";
            }
            services += service.title;
        }

        // "VT" plus the last six characters of the id. An id shorter than six characters makes
        // substring throw.
        String shortenedBookingId = "VT" + calendarItem.id.substring(calendarItem.id.length()-6);
        apptId.setText(shortenedBookingId);
        // The price is appended with a dash only when priceTotalDisplay is not empty.
        String price = !Utility.isEmpty(appointment.priceTotalDisplay) ? " – " + appointment.priceTotalDisplay : "";
        service.setText(services + price);

        Calendar now = Calendar.getInstance();
        Calendar startC = Calendar.getInstance();
        startC.setTime(AppSettings.parseDate(getStart));
        // diff is compared against millisecond constants below.
        long diff = Utility.datediff(now, startC);

        // Reset to grey on every bind so a turquoise highlight from an earlier item does not stay.
        // Only the near-term branches set turquoise again.
        timeToService.setTextColor(ContextCompat.getColor(context, R.color.grey_500));

        if (now.before(startC)) {
            String showDate;
            // 75 days gives 75/30 = 2, so the label is "in 2 months".
            if (diff > 30f * DAY_MILLIS) {
                showDate = "in " +
                        (int) (diff / (DAY_MILLIS * 30f)) +
                        " months";
            } else if (diff > DAY_MILLIS) {
                // Whole days are truncated, so 1.5 days gives 1, which shows "tomorrow" in
                // turquoise. A diff of exactly one day fails diff > DAY_MILLIS and shows "in 24
                // hours".
                int numDays = (int) (diff / DAY_MILLIS);
                if (numDays == 1) {
                    showDate = "tomorrow";
                    timeToService.setTextColor(ContextCompat.getColor(context, R.color.turquoise_500));
                } else {
                    showDate = "in " + numDays + " days";
                }
            } else if (diff > 60 * MINUTE_MILLIS) {
                // 150 minutes gives 150/60 = 2, so the label is "in 2 hours".
                showDate = "in " +
                        (int) (diff / (60 * MINUTE_MILLIS)) +
                        " hours";
                timeToService.setTextColor(ContextCompat.getColor(context, R.color.turquoise_500));
            } else {
                // Under an hour, 45 minutes shows "in 45 mins".
                showDate = "in " +
                        (int) (diff / (MINUTE_MILLIS)) +
                        " mins";
                timeToService.setTextColor(ContextCompat.getColor(context, R.color.turquoise_500));
            }

            timeToService.setText(showDate);
        } else {
            // Reached when now is at or after the start.
            timeToService.setText("In Progress");
            timeToService.setTextColor(ContextCompat.getColor(context, R.color.turquoise_500));
        }

        // Show the review marker only when this appointment needs a review.

        if (appointment.shouldNeedReview()) {
            reviewContainer.setVisibility(View.VISIBLE);
        } else {
            reviewContainer.setVisibility(View.GONE);
        }

    }

    @Override
    public void onItemClick(DiscoveryItemAccount discoveryItem) {

        // Bookings of type 5 open no detail screen. They post a navigation event, or they start
        // WelcomeActivity for a result.
        if (discoveryItem.booking.type == 5) {
            if (isAccount) {

                EventBus.getDefault().post(new NavigateToDiscoveryViewEvent());

            } else {
                Intent i = new Intent(context, WelcomeActivity.class);
                i.putExtra("type", 42);
                ((Activity) context).startActivityForResult(i, 42);

            }
        } else {
            Intent i = new Intent(context, PriviroReactActivity.class);

            Bundle props = new Bundle();
            CalendarItem booking = discoveryItem.booking;

            // Posted sticky before the activity starts, so the detail screen can read the selected
            // booking after it launches.
            EventBus.getDefault().postSticky(new CalendarItemSelectedEvent(booking));
            // Both branches pass the same bookingId. Only artistPOV differs.
            if (isAccount) {
                props.putBoolean("artistPOV", false);
                props.putString("bookingId", booking.id);
            } else {
                props.putBoolean("artistPOV", true);
                props.putString("bookingId", booking.id);
            }

            i.putExtra("bundle", props);
            // "name" selects the BookingDetail screen and "bundle" carries its props.
            i.putExtra("name", "BookingDetail");

            ((Activity) context).startActivityForResult(i, 20192);

        }

    }

    /**
     * Long presses do nothing.
     */
    @Override
    public void onItemLongClick(DiscoveryItemAccount discoveryItem) {

    }

    /**
     * The anonymous handler captures context and casts it to Activity to start the screens, so
     * context must be an Activity. onCheckout posts the appointment sticky and sends type 51.
     * onNoShow writes the appointment as JSON under "json" and sends type 52. If serialisation
     * fails, the stack trace is printed and WelcomeActivity still opens without "json".
     */
    private FragmentProfessionalAppointmentsList.CheckoutHandler getCheckoutHandler(final Context context) {
        checkoutHandler = new FragmentProfessionalAppointmentsList.CheckoutHandler() {
            @Override
            public void onCheckout(Appointment appointment) {
                Bundle bundle = new Bundle();

                EventBus.getDefault().postSticky(new CheckoutAppointmentEvent(appointment));

                Intent i = new Intent(context, WelcomeActivity.class);
                bundle.putInt("type", 51);
                i.putExtras(bundle);
                ((Activity) context).startActivityForResult(i, 51);

            }

            @Override
            public void onNoShow(Appointment appointment) {
                Bundle bundle = new Bundle();

                if (!Utility.isEmpty(appointment)) {
                    try {
                        bundle.putString("json", Utility.getObjectMapper().writeValueAsString(appointment));
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    }
                }

                Intent i = new Intent(context, WelcomeActivity.class);
                bundle.putInt("type", 52);
                i.putExtras(bundle);
                ((Activity) context).startActivityForResult(i, 52);
            }
        };
        return checkoutHandler;
    }
}
