package com.priviro.services.home.artist;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.priviro.services.AppDriver;
import com.priviro.services.R;
import com.priviro.services.home.Customer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the clients list, importing from the phone's contacts, a client's profile with their appointments. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class ClientsTest {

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
    public void listsImportsAndShowsClients() throws Exception {
        Activity main = Professional.signIn(app);
        app.tap(main, "Clients");
        Customer.shows(main, "Mei Ling Tan", "Ravi Kumar");

        // A search asks the server for the clients it matches (by an email too)
        ((android.support.v7.widget.SearchView) main.findViewById(R.id.search)).setQuery("ravi@example.com", false);
        Thread.sleep(400);
        Customer.pause(app);
        Customer.shows(main, "Ravi Kumar");
        assertFalse(AppDriver.texts(main).contains("Mei Ling Tan"));

        // Ravi's profile shows his appointments with the shop
        Customer.tapRow(app, main, "Ravi Kumar");
        Activity profile = app.next();
        Customer.pause(app);
        Customer.shows(profile, "Ravi Kumar", "98765432", "ravi@example.com", "PENDING",
                "Classic Manicure – $25.00", "Gel Manicure – $45.00", "Spa Pedicure – $40.00", "No completed appointments");
        // Booking from his profile opens the appointment form for him
        app.click(profile, R.id.book);
        Customer.shows(app.next(), "Ravi Kumar");

        // Adding a client offers to import the phone's contacts: the import screen (type 39) is not in the code
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        app.tap(main, "Add client");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        Intent importing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(39, importing.getIntExtra("type", 0));
    }
}
