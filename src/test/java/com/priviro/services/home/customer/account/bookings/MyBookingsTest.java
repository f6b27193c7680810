package com.priviro.services.home.customer.account.bookings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RatingBar;

import androidx.test.platform.app.InstrumentationRegistry;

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

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My bookings: open one and reschedule it, cancel another, review a completed one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class MyBookingsTest {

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
    public void reschedulesCancelsAndReviews() throws Exception {
        Activity home = Customer.signIn(app);
        app.tap(home, "Bookings");
        Customer.shows(home, "Lash Lift & Tint – $68.00", "Swedish Massage 60 min – $78.00");

        // The booking's detail is a React Native screen; its script opens the native reschedule screens
        Customer.tapItem(app, home, "Lash Lift & Tint – $68.00");
        Activity detail = app.next();
        // Today's free slots are read from the server, so the picked time is one the app will
        // accept. The first day listed and its first slot are used.
        JsonNode free = Customer.get(app, "professionals/pro3/slots?services=svc8&date=" + LocalDate.now()).path("days");
        String day = free.fieldNames().next();
        // A slot such as "14:30" splits into hour "14" and minute "30".
        String[] time = free.path(day).get(0).asText().split(":");
        Activity month = Customer.push(app, detail, "CUSTOMER_RESCHEDULE_SCREEN", Customer.get(app, "bookings/booking4"));
        // Day cells are tagged with the same date text the server uses as the key.
        month.getWindow().getDecorView().findViewWithTag(day).performClick();
        app.settle();
        Activity times = app.next();
        // The times list shows 12-hour labels, so the slot is converted the same way before it is
        // found.
        Customer.tapItem(app, times, AppSettings.parseTo12(Integer.parseInt(time[0]), Integer.parseInt(time[1])));
        Activity confirm = app.next();
        app.tap(confirm, "Confirm new time");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertEquals("Your booking has been rescheduled.", ShadowToast.getTextOfLatestToast());
        // The server keeps the start as date, time and seconds, so slot "14:30" on day D reads "D
        // 14:30:00".
        assertEquals(day + " " + time[0] + ":" + time[1] + ":00", Customer.get(app, "bookings/booking4").path("start").asText());
        // Results go back from the innermost screen outwards, in the order the screens close. The
        // detail must still be open afterwards.
        app.returnResult(confirm, times);
        app.returnResult(times, month);
        app.returnResult(month, detail);
        assertFalse(detail.isFinishing());

        // She cancels the massage on its detail, whose script asks the server; her bookings, opened again, show it
        Customer.tapItem(app, home, "Swedish Massage 60 min – $78.00");
        app.next();
        // Posted directly, as the detail's script would do.
        Customer.post(app, "bookings/booking5/cancel");
        // Leaving the account tab and coming back makes it load the bookings again; the pause
        // waits for them.
        app.click(home, R.id.vt_tab_home);
        app.click(home, R.id.vt_tab_account);
        Customer.pause(app);
        app.tap(home, "Bookings");
        Customer.touch(app, home.findViewById(R.id.completed_btn), home.findViewById(R.id.completed_btn));
        Customer.shows(home, "Swedish Massage 60 min – $78.00", "Cancelled");
        // The server records the cancel with action 3.
        assertEquals(3, Customer.get(app, "bookings/booking5").path("action").asInt());

        // A review without a rating can't be sent; with one it is published on the professional's reviews
        app.tap(home, "Review");
        Activity review = app.next();
        // Submit stays hidden until a rating is set.
        assertEquals(View.GONE, review.findViewById(R.id.submit_button).getVisibility());
        ((RatingBar) review.findViewById(R.id.rating_bar)).setRating(4);
        app.type(review, R.id.content, "Loved my party look, stayed perfect all night.");
        // Android stops the home screen while the review covers it, and starts it again once the review's screens close
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnStop(home);
        app.click(review, R.id.submit_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        app.settle();
        assertTrue(review.isFinishing());
        // It then shows the review just published, with its 4 stars
        Activity published = app.next();
        Customer.shows(published, "View profile", "\"Loved my party look, stayed perfect all night.\" —Mei Ling");
        // Delta 0: the published rating must be exactly 4.
        assertEquals(4, ((RatingBar) published.findViewById(R.id.review_rating)).getRating(), 0);
        // Home is restarted only after the review's screens close, in the order a device would
        // use.
        instrumentation.callActivityOnRestart(home);
        instrumentation.callActivityOnStart(home);
        instrumentation.callActivityOnResume(home);
        Customer.tapItem(app, home, "Party Makeup");
        // The professional is taken from booking3, the Party Makeup booking the review was written
        // for.
        Activity reviews = Customer.push(app, app.next(), "SHOP_REVIEWS_SCREEN", Customer.get(app, "bookings/booking3").path("professional"));
        Customer.shows(reviews, "\"Loved my party look, stayed perfect all night.\" —Mei Ling");
        // Her earlier review, among the home feed's recently booked, opens on its own
        app.click(home, R.id.vt_tab_home);
        app.tap(home, "\"Gorgeous gel colour that lasted three weeks!\" —Mei Ling");
        Customer.shows(app.next(), "View profile", "Gel Manicure", "\"Gorgeous gel colour that lasted three weeks!\" —Mei Ling");
    }
}
