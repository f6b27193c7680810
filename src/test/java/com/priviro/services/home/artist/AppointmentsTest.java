package com.priviro.services.home.artist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fasterxml.jackson.databind.JsonNode;
import com.priviro.services.AppDriver;
import com.priviro.services.R;
import com.priviro.services.home.Customer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** Job 16: the appointments list, one opened, checked out with a payment, another marked as no-show, a new one, the calendars. */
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
        Customer.shows(main, "Upcoming", "Classic Manicure – $25.00", "Gel Manicure – $45.00", "Pending checkout", "Spa Pedicure – $40.00", "in 37 months");

        // An appointment opens on its detail, a React Native screen; its script opens the native checkout and no-show screens
        Customer.tapRow(app, main, "Spa Pedicure – $40.00");
        Activity detail = app.next();
        assertEquals("BookingDetail", detail.getIntent().getStringExtra("name"));
        Activity checkout = Customer.push(app, detail, "CHECKOUT_SCREEN", Customer.get(app, "bookings/booking7"));
        Customer.shows(checkout, "Classic Manicure", "Amount to collect", "$25.00", "Collect cash and tap here");
        app.click(checkout, R.id.checkout);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_button).performClick();
        app.settle();
        JsonNode paid = Customer.get(app, "bookings/booking7");
        assertEquals(1, paid.path("action").asInt());
        assertEquals(1, paid.path("payment_method").asInt());

        Activity noShow = Customer.push(app, detail, "NO_SHOW_SCREEN", Customer.get(app, "bookings/booking8"));
        Customer.shows(noShow, "Gel Manicure", "Total charges", "$45.00", "Waive no-show fee");
        app.click(noShow, R.id.forget);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        JsonNode missed = Customer.get(app, "bookings/booking8");
        assertEquals(2, missed.path("action").asInt());
        assertEquals(45, missed.path("price_waive").asInt());

        // A new appointment: the client and the services are chosen on their lists; the time step has no screen (see the report)
        app.tap(main, "New appointment");
        Activity form = app.next();
        app.click(form, R.id.client);
        Activity clients = app.next();
        Customer.tapRow(app, clients, "Ravi Kumar");
        app.returnResult(clients, form);
        app.click(form, R.id.service);
        Activity services = app.next();
        Customer.tapRow(app, services, "Gel Manicure");
        app.click(services, R.id.next);
        app.returnResult(services, form);
        Customer.shows(form, "Ravi Kumar", "Gel Manicure", "Lacquer Lab");

        app.tap(main, "Calendar");
        Customer.shows(main, "Working hours", "New appointment");
    }
}
