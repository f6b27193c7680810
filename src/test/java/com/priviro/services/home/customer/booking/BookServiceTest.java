package com.priviro.services.home.customer.booking;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.priviro.services.AppDriver;
import com.priviro.services.R;
import com.priviro.services.home.Customer;
import com.priviro.services.view.HorizontalListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;

/** Book a service again at a professional: date, free time, a house call, the coupon and credits, confirmation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class BookServiceTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.server.stop();
    }

    /** Another customer, Ravi, books the professional at that time meanwhile. */
    private void ravisBooks(String professional, String service, String start) throws Exception {
        OkHttpClient http = new OkHttpClient();
        // Signs Ravi in through the server's token endpoint and reads data.access_token.
        String token = new ObjectMapper().readTree(http.newCall(new Request.Builder().url(app.server.url() + "oauth/token")
                .post(new FormBody.Builder().add("username", "ravi@example.com").add("password", "jasmine77").build()).build())
                .execute().body().string()).path("data").path("access_token").asText();
        // The response is not checked. This booking only has to take the slot so that her confirm
        // is refused.
        http.newCall(new Request.Builder().url(app.server.url() + "bookings?access_token=" + token).post(new FormBody.Builder()
                .add("professional_id", professional).add("service_ids[0]", service).add("start", start).build()).build()).execute();
    }

    private void confirm(Activity book) {
        app.click(book, R.id.next);
        // The confirm dialog appears after Next. Settling waits for the booking request before the
        // toasts or the next screen are checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        app.settle();
    }

    @Test
    public void booksAgainWithAHouseCallTheCouponAndCredits() throws Exception {
        Activity home = Customer.signIn(app);
        app.tap(home, "Bookings");
        Customer.touch(app, home.findViewById(R.id.completed_btn), home.findViewById(R.id.completed_btn));
        Customer.tapItem(app, home, "Party Makeup – $110.00");
        // The booking's detail is a React Native screen; its script books the same services again
        Activity book = Customer.push(app, app.next(), "SERVICE_BOOK_SCREEN", Customer.get(app, "bookings/booking3"));
        // $90 less the $10 coupon and $15 of credits; a house call adds $20
        Customer.shows(book, "Party Makeup", "Mei Makeup", "Pay at store.  • Credits $15.00", "$65.00 - BOOK NOW & PAY LATER");
        Customer.tapItem(app, book, "Housecall: Home");
        // $65 plus the $20 house call gives $85.
        Customer.shows(book, "$85.00 - BOOK NOW & PAY LATER");

        // A day after the first free one, at ten; Ravi takes that time before she confirms
        TextView day = (TextView) ((ViewGroup) ((ViewGroup) book.findViewById(R.id.selectDay)).getChildAt(1)).findViewById(R.id.info);
        Customer.tapItem(app, book, day.getText().toString());
        Customer.tapItem(app, book, "10:00 AM");
        FragmentServiceBookingV2 screen = (FragmentServiceBookingV2) ((FragmentActivity) book).getSupportFragmentManager().findFragmentById(R.id.container);
        // Read after picking, so Ravi's booking lands on exactly her day at ten.
        String picked = screen.chosenDate;
        ravisBooks("pro6", "svc16", picked + " 10:00:00");
        confirm(book);
        assertEquals("This time is no longer available. Please choose another time.", ShadowToast.getTextOfLatestToast());

        // The refused booking leaves the screen open, so another time can be picked.
        Customer.tapItem(app, book, "11:00 AM");
        // She scrolls to the end of the days and looks at more dates, keeping the day she picked
        HorizontalListView days = (HorizontalListView) book.findViewById(R.id.selectDay);
        // Scrolling to the last cell brings "More dates" into view; the pause lets it lay out.
        days.setSelection(days.getAdapter().getCount() - 1);
        Customer.pause(app);
        Customer.tapItem(app, book, "More dates");
        confirm(book);
        Activity detail = app.next();
        String id = detail.getIntent().getBundleExtra("bundle").getString("bookingId");
        JsonNode booking = Customer.get(app, "bookings/" + id);
        // The day picked before opening more dates must still be the one booked.
        assertEquals(picked + " 11:00:00", booking.path("start").asText());
        assertEquals("coupon1", booking.path("coupon_id").asText());
        assertEquals(true, booking.path("is_housecall").asBoolean());
        assertEquals(15, booking.path("price_credit").asInt());
        // $90 - $10 coupon - $15 credits + $20 house call = $85.
        assertEquals(85, booking.path("price_final").asInt());
        // The script shows the booking's confirmation
        Customer.shows(Customer.push(app, detail, "BOOKING_YAY_SCREEN", booking), "$85.00", "85 Points");
    }
}
