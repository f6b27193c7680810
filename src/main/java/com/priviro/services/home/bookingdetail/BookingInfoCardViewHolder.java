/*
 * Shows a booking's date, time range, address, short id with payment type, and a status label
 * colored by state. onBind splits the appointment's start and end strings into a date part and a
 * time part at whitespace, and the time part into hours and minutes at colons, then formats them
 * with AppSettings helpers. The status comes from the action code first (3 cancelled, 2 no-show, 1
 * paid); for any other code it compares now with the booking's start, its end, and its end plus
 * AUTOCHECKOUT_TIME hours.
 */
package com.priviro.services.home.bookingdetail;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.viewholders.BaseViewHolder;
import com.priviro.services.model.Appointment;
import com.priviro.services.model.DiscoveryItem;
import com.priviro.services.util.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class BookingInfoCardViewHolder extends BaseViewHolder<DiscoveryItem> {

    /**
     * Length in hours of the window after the booking end during which the customer already sees
     * completed while the artist sees pending checkout.
     */
    private static final int AUTOCHECKOUT_TIME = 2;


    /**
     * now is set once in the constructor and not refreshed in onBind, so status checks compare
     * against the moment this holder was created.
     */
    private Calendar now;
    private Calendar bookingDateTime;

    @BindView(R.id.booking_date)TextView bookingDate;
    @BindView(R.id.booking_time)TextView bookingTime;
    @BindView(R.id.booking_location)TextView bookingLocation;
    @BindView(R.id.booking_status)TextView bookingStatus;
    @BindView(R.id.booking_id)TextView bookingId;

    public BookingInfoCardViewHolder(ViewGroup parent) {

        super(parent, R.layout.item_booking_info_card);
        ButterKnife.bind(this, itemView);

        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
        layoutParams.setFullSpan(true);
        view.setLayoutParams(layoutParams);
        now = Calendar.getInstance();
        bookingDateTime = Calendar.getInstance();
    }

	@Override
	public void onItemClick(DiscoveryItem item) {
	}

	@Override
	public void onItemLongClick(DiscoveryItem item) {
	}

	@Override
    public void onBind(DiscoveryItem item) {
        Appointment appointment = item.appointment;

        // Index 0 is the date part and index 1 the time part; a value with no whitespace makes
        // index 1 throw ArrayIndexOutOfBoundsException.
        String date = appointment.start.split("\\s+")[0];
        String startTime = appointment.start.split("\\s+")[1];
        String endTime = appointment.end.split("\\s+")[1];

        SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault());

        // Appends a zero time so the date-only part has the same date-and-time shape as
        // appointment.start, which parseDate also receives below.
        bookingDate.setText(df.format(AppSettings.parseDate(date +" 00:00:00")));

        // Only hours and minutes are read; for example a time part of 14:30:00 passes 14 and 30 to
        // parseTo12, and the seconds are ignored.
        String getTime[] = startTime.split(":");
        startTime = AppSettings.parseTo12(Integer.parseInt(getTime[0]), Integer.parseInt(getTime[1]));

        getTime = endTime.split(":");
        endTime = AppSettings.parseTo12(Integer.parseInt(getTime[0]), Integer.parseInt(getTime[1]));

        bookingTime.setText(startTime + " - " + endTime);

        // Joins non-empty address parts: address1, then address2 after a space, the city after a
        // comma and space, and the postal code after a space. With only a city set, the text
        // starts with the comma.
        String location = "";
        if (!Utility.isEmpty(appointment.addressAddress1)){ location += appointment.addressAddress1;}
        if (!Utility.isEmpty(appointment.addressAddress2)){ location += " "+ appointment.addressAddress2;}
        if (!Utility.isEmpty(appointment.addressCity)){ location +=", "+ appointment.addressCity;}
        if (!Utility.isEmpty(appointment.addressPostalCode)){ location += " "+ appointment.addressPostalCode;}

        bookingLocation.setText(location);

        // The shown id is VT followed by the last six characters of appointment.id; an id shorter
        // than six characters makes substring throw.
        String id = "VT" + appointment.id.substring(appointment.id.length() - 6);

        bookingDateTime.setTime(AppSettings.parseDate(appointment.start));

        String payment_type;

        // The payment label goes by priority: vpay first, then a credit card for an online
        // booking, otherwise manual.
        if (!Utility.isEmpty(appointment.vpay)){
            payment_type = context.getString(R.string.vpay);
        }else if (!Utility.isEmpty(appointment.creditCard)){
            payment_type = context.getString(R.string.online_booking);
        }else{
            payment_type = context.getString(R.string.booking_manual);
        }

        bookingId.setText(id + " \u2022 " + payment_type);

        if (appointment.action == 3){
            bookingStatus.setText(context.getString(R.string.appointment_cancelled_small));
            bookingStatus.setTextColor(ContextCompat.getColor(context, R.color.orange_500));
        }else if (appointment.action == 2){

            String noShow=context.getString(R.string.booking_waived);
            // A priceWaive of 0 means the no-show fee was charged; any other value reads as
            // waived.
            if(appointment.priceWaive == 0) {noShow=context.getString(R.string.booking_charged);}

            bookingStatus.setText(context.getString(R.string.no_show) + " " + noShow);
            bookingStatus.setTextColor(ContextCompat.getColor(context, R.color.orange_500));

        }else if (appointment.action == 1){
            bookingStatus.setText(context.getString(R.string.paid));
            bookingStatus.setTextColor(ContextCompat.getColor(context, R.color.green_shade));
        }else {
            // Because after is strict, a booking viewed exactly at its start instant still counts
            // as upcoming.
            if (now.after(bookingDateTime)){
                Calendar endC = Calendar.getInstance(Locale.getDefault());
                endC.setTime(AppSettings.parseDate(appointment.end));
                // Auto-checkout deadline: a few hours after the booking end
                Calendar endCAutocheckout  = Calendar.getInstance(Locale.getDefault());
                endCAutocheckout.setTime(AppSettings.parseDate(appointment.end));
                endCAutocheckout.add(Calendar.HOUR, AUTOCHECKOUT_TIME);

                // Before the end, the status is ongoing. Between the end and end plus two hours,
                // the artist sees pending checkout and the customer sees completed. After that,
                // both see pending checkout. For example, a booking ending at 15:00 checked at
                // 16:30 is inside the window.
                if (now.before(endC)) {
                    bookingStatus.setText(context.getString(R.string.booking_ongoing));
                    bookingStatus.setTextColor(ContextCompat.getColor(context, R.color.marigold500));
                }else if (now.before(endCAutocheckout)){
                    bookingStatus.setText(item.artistPOV?context.getString(R.string.booking_pending_checkout):context.getString(R.string.booking_completed));
                    bookingStatus.setTextColor(item.artistPOV?ContextCompat.getColor(context, R.color.marigold500):ContextCompat.getColor(context, R.color.turquoise_500));
                }else{
                    bookingStatus.setText(context.getString(R.string.booking_pending_checkout));
                    bookingStatus.setTextColor(ContextCompat.getColor(context, R.color.marigold500));
                }


            }else{
                bookingStatus.setText(context.getString(R.string.booking_upcoming));
                bookingStatus.setTextColor(ContextCompat.getColor(context, R.color.turquoise_500));
            }

        }
    }
}
