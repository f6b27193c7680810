package com.priviro.services.home.artist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.priviro.services.AppDriver;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.Customer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The appointments list, one opened, checked out with a payment, one whose card is declined checked out in cash, another marked as no-show, a new one (a clashing one
 * refused) moved to another time, the calendar; a checked-out one, the customer reviewed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class AppointmentsTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.server.stop();
    }

    @Test
    public void runsAppointments() throws Exception {
        Activity main = Professional.signIn(app);
        // Ravi's pedicure (booking6) is months away: the list counts months of 30 days
        long months = Duration.between(LocalDateTime.now(), LocalDateTime.of(2030, 1, 8, 15, 0)).toDays() / 30;
        // The expected text follows the clock: the whole days left are divided by 30 and
        // truncated, so 95 days away reads "in 3 months".
        Customer.shows(main, "Upcoming", "Classic Manicure – $25.00", "Gel Manicure – $45.00", "Pending checkout", "Spa Pedicure – $40.00", "in " + months + " months");

        // An appointment opens on its detail, a React Native screen; its script opens the native checkout and no-show screens
        Customer.tapRow(app, main, "Spa Pedicure – $40.00");
        Activity detail = app.next();
        assertEquals("BookingDetail", detail.getIntent().getStringExtra("name"));
        // The pushed screen shows whichever booking is passed in: here booking7, not the pedicure
        // whose row opened the detail.
        Activity checkout = Customer.push(app, detail, "CHECKOUT_SCREEN", Customer.get(app, "bookings/booking7"));
        Customer.shows(checkout, "Classic Manicure", "Amount to collect", "$25.00", "Collect cash and tap here");
        app.click(checkout, R.id.checkout);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        app.settle();
        JsonNode paid = Customer.get(app, "bookings/booking7");
        assertEquals(1, paid.path("action").asInt());
        // Action 1 marks a checkout. Payment method 1 is also what the no-show fee, paid in cash
        // below, records.
        assertEquals(1, paid.path("payment_method").asInt());

        // The success dialog is closed before the finished checkout is cleared away.
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        Customer.closeFinished(checkout);

        // Ravi's card on file is declined at his pedicure's checkout: she collects cash on the checkout's options instead
        checkout = Customer.push(app, detail, "CHECKOUT_SCREEN", Customer.get(app, "bookings/booking6"));
        app.click(checkout, R.id.checkout);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        app.settle();
        // The decline has replaced the confirmation as the latest dialog.
        Dialog declined = ShadowDialog.getLatestDialog();
        assertEquals("We could not charge the card: Visa ending in 0002 was declined. Please collect the payment another way and try again.",
                ((TextView) declined.findViewById(R.id.content)).getText().toString());
        // Closing the decline opens the checkout's options, where the cash is collected.
        declined.findViewById(R.id.button).performClick();
        Activity options = app.next();
        Customer.shows(options, "Amount to collect", "$40.00", "Collect cash and tap here");
        app.click(options, R.id.checkout);
        // The options' result finishes the checkout, and the booking counts as checked out though
        // the card failed.
        app.returnResult(options, checkout);
        assertTrue(checkout.isFinishing());
        assertEquals(1, Customer.get(app, "bookings/booking6").path("action").asInt());

        Activity noShow = Customer.push(app, detail, "NO_SHOW_SCREEN", Customer.get(app, "bookings/booking8"));
        Customer.shows(noShow, "Gel Manicure", "Total charges", "$45.00", "Waive no-show fee");
        // She charges the fee, in cash (Ravi has no card on the booking): it is paid as a checkout is
        app.click(noShow, R.id.enforce);
        confirm();
        JsonNode missed = Customer.get(app, "bookings/booking8");
        // Action 2 tells the paid no-show apart from the checkouts' 1, and the fee charged is the
        // full $45.00 price.
        assertEquals(2, missed.path("action").asInt());
        assertEquals(1, missed.path("payment_method").asInt());
        assertEquals("$45.00", missed.path("price_chargeable_display").asText());

        // A new appointment for Ravi on the next day the shop opens, at 2 pm; another at 2:30 pm clashes with it and is refused
        LocalDate day = LocalDate.now().plusDays(LocalDate.now().getDayOfWeek() == DayOfWeek.SATURDAY ? 2 : 1);
        // The day rule skips Sunday only. On a Saturday the booking goes two days ahead, to
        // Monday; on any other day it goes to tomorrow.
        Activity form = newAppointment(main, "Ravi Kumar", day, 14, 0);
        app.tap(form, "Book");
        confirm();
        Activity booked = app.next();
        assertEquals("BookingDetail", booked.getIntent().getStringExtra("name"));
        // The new booking's id comes from the detail screen's bundle, so it can be read back from
        // the server.
        String id = booked.getIntent().getBundleExtra("bundle").getString("bookingId");
        JsonNode created = Customer.get(app, "bookings/" + id);
        // The server keeps the start as date, space, time. LocalDate prints as year-month-day, so
        // the concatenation matches it.
        assertEquals(day + " 14:00:00", created.path("start").asText());
        assertEquals("client2", created.path("customer_id").asText());
        // Closing the form lets the second booking start from a fresh one.
        back(form);
        form = newAppointment(main, "Ravi Kumar", day, 14, 30);
        app.tap(form, "Book");
        confirm();
        // The first booking is a one-hour gel manicure holding 2:00 to 3:00 PM, so 2:30 falls
        // inside it.
        assertEquals("This time is no longer available. Please choose another time.", ShadowToast.getTextOfLatestToast());
        back(form);

        // She moves it to 4 pm on its detail, opened from Ravi's profile among her clients, at her own price, with a note
        app.tap(main, "Clients");
        Customer.tapRow(app, main, "Ravi Kumar");
        Activity profile = app.next();
        // The profile's appointments load before the row is tapped.
        Customer.pause(app);
        Customer.tapRow(app, profile, "2:00 - 3:00 PM");
        app.click(app.next(), R.id.edit);
        form = app.next();
        app.click(form, R.id.start);
        Activity picker = app.next();
        // With no swipes the day stays the same; only the time moves, to 4 pm.
        chooseTime(picker, 0, 16, 0);
        app.returnResult(picker, form);
        app.type(form, R.id.cost, "40");
        app.type(form, R.id.notes, "Bring the red polish");
        app.tap(form, "Save");
        confirm();
        JsonNode edited = Customer.get(app, "bookings/" + id);
        assertEquals(day + " 16:00:00", edited.path("start").asText());
        // Her price of 40 replaces the $45.00 listed for the service.
        assertEquals(40, edited.path("price_final").asInt());
        assertEquals("Bring the red polish", edited.path("notes_private").asText());

        // The calendar's day shows it
        app.tap(main, "Calendar");
        ViewPager days = main.findViewById(R.id.day);
        // The pager's current item is taken as today, so adding the days between lands on the
        // booking's day; false jumps there without scrolling.
        days.setCurrentItem(days.getCurrentItem() + (int) ChronoUnit.DAYS.between(LocalDate.now(), day), false);
        Customer.pause(app);
        Customer.shows(main, "Working hours", "Ravi Kumar", "4:00 - 5:00 PM", "Gel Manicure – $40.00");

        // She blocks that whole day for herself: none of its times is free any more
        String slots = "professionals/pro1/slots?services=svc1&date=" + day + "&end_date=" + day;
        // The slots answer lists the day while it still has a free time, and drops it once the day
        // is blocked.
        assertEquals(1, Customer.get(app, slots).path("days").size());
        app.tap(main, "New appointment");
        Activity personal = app.next();
        app.click(personal, R.id.personalTab);
        app.click(personal, R.id.day_start);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, hence one less than the month value.
        date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        app.click(personal, R.id.book);
        assertEquals(0, Customer.get(app, slots).path("days").size());
    }

    /** A past appointment, opened from the client's history, shows as checked out with the shop's record of the client, and asks for
     * her review of the customer. */
    @Test
    public void reviewsTheCustomerOfACheckedOutAppointment() throws Exception {
        Activity main = Professional.signIn(app);
        app.tap(main, "Clients");
        Customer.tapRow(app, main, "Mei Ling Tan");
        Activity client = app.next();
        Customer.pause(app);
        Customer.tapRow(app, client, "Gel Manicure – $45.00");
        Activity detail = app.next();
        Customer.shows(detail, "VToking1: Checked out", "How did your appointment with Mei Ling go? Leave a review!");
        app.tap(detail, "Client");
        Customer.shows(detail, "91234567", "meiling@example.com", "Acetone");
        app.tap(detail, "Booking");
        app.tap(detail, "Ask for a review");
        Activity review = app.next();
        app.type(review, R.id.review_notes, "Lovely client, always on time.");
        app.click(review, R.id.review);
        JsonNode reviews = Customer.get(app, "bookings/booking1").path("reviews");
        // The new review is the second entry, after the one the booking already had; its type
        // comes back as the text "2".
        assertEquals("2", reviews.get(1).path("type").asText());
        assertEquals("Lovely client, always on time.", reviews.get(1).path("message").asText());
        // A published review carries its publishing time as text.
        assertTrue(review.isFinishing() && reviews.get(1).path("published_at").isTextual());
    }

    /** A client she added herself, who has no account, is booked as Ravi is: the booking shows on her appointments and on the client's profile. */
    @Test
    public void booksForAClientSheAdded() throws Exception {
        Activity main = Professional.signIn(app);
        app.tap(main, "Clients");
        app.tap(main, "Add client");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.settle();
        Activity added = app.next();
        app.type(added, R.id.first_name, "Hui Min");
        app.type(added, R.id.last_name, "Goh");
        app.type(added, R.id.phone, "90011223");
        app.click(added, R.id.save);
        app.returnResult(added, main);
        app.tap(main, "Bookings");
        LocalDate day = LocalDate.now().plusDays(LocalDate.now().getDayOfWeek() == DayOfWeek.SATURDAY ? 2 : 1);
        Activity form = newAppointment(main, "Hui Min Goh", day, 11, 0);
        app.tap(form, "Book");
        confirm();
        assertEquals("BookingDetail", app.next().getIntent().getStringExtra("name"));
        back(form);
        app.tap(main, "Clients");
        Customer.tapRow(app, main, "Hui Min Goh");
        Activity profile = app.next();
        Customer.pause(app);
        // The client she added has the booking pending, and both lists show it after a pause to
        // reload.
        Customer.shows(profile, "90011223", "PENDING", "11:00 AM - 12:00 PM", "Gel Manicure – $45.00");
        back(profile);
        app.tap(main, "Bookings");
        Customer.pause(app);
        Customer.shows(main, "Hui Min Goh", "11:00 AM - 12:00 PM");
    }

    /** She answers yes to the question asked. */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling lets the work the answer started finish before the caller checks its outcome.
        app.settle();
    }

    /** She leaves the screen with the back button. */
    private void back(Activity screen) {
        screen.onBackPressed();
        app.settle();
        Customer.closeFinished(screen);
    }

    /** The form of a new appointment, for the client, a gel manicure, on the day at the time. */
    private Activity newAppointment(Activity main, String client, LocalDate day, int hour, int minute) throws Exception {
        app.tap(main, "New appointment");
        Activity form = app.next();
        app.click(form, R.id.client);
        Activity clients = app.next();
        Customer.tapRow(app, clients, client);
        app.returnResult(clients, form);
        app.click(form, R.id.service);
        Activity services = app.next();
        Customer.tapRow(app, services, "Gel Manicure");
        app.click(services, R.id.next);
        app.returnResult(services, form);
        app.click(form, R.id.start);
        Activity picker = app.next();
        // Swipes are the days from today to the chosen day, so tomorrow is one swipe.
        chooseTime(picker, (int) ChronoUnit.DAYS.between(LocalDate.now(), day), hour, minute);
        app.returnResult(picker, form);
        // The form names Lacquer Lab, so this helper suits Grace's shop only.
        Customer.shows(form, client, "Gel Manicure", "Lacquer Lab");
        return form;
    }

    /** On the calendar, she swipes on by some days, selects the day and sets the time on the clock. */
    private void chooseTime(Activity picker, int swipes, int hour, int minute) {
        ViewPager days = picker.findViewById(R.id.day);
        // False jumps straight to the page; the pause lets the new day load before its button is
        // tapped.
        days.setCurrentItem(days.getCurrentItem() + swipes, false);
        Customer.pause(app);
        app.tap(picker, "Select this day");
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The hour is on the 24-hour clock, so 14 is 2 pm.
        clock.updateTime(hour, minute);
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
    }
}
