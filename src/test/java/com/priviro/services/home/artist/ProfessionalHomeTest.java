package com.priviro.services.home.artist;

import android.app.Activity;
import android.content.Intent;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.priviro.services.AppDriver;
import com.priviro.services.R;
import com.priviro.services.home.Customer;
import com.priviro.services.home.customer.HomeActivity;
import com.priviro.services.nativeModules.ReactBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A professional signs in and lands on her tabs and drawer; she switches to the customer side and back, to another
 * shop's account and back; her shop suspended, its side stays closed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class ProfessionalHomeTest {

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
    public void switchesSides() throws Exception {
        Activity main = Professional.signIn(app);
        assertTrue(main instanceof MainActivity);
        Customer.shows(main, "Upcoming", "History", "Personal", "Bookings", "Calendar", "Business", "Clients", "Dashboard", "Menu");

        // The tabs show her calendar and her clients; the menu tab opens the professional's drawer
        app.tap(main, "Calendar");
        Customer.shows(main, "Working hours", "New appointment");
        app.tap(main, "Clients");
        Customer.shows(main, "Mei Ling Tan", "Ravi Kumar");
        app.tap(main, "Menu");
        // Peeking leaves the drawer queued, so app.next() below still gets it.
        Intent drawer = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("NavigationDrawer", drawer.getStringExtra("name"));
        // The drawer is told it opens on the shop's side.
        assertTrue(drawer.getBundleExtra("bundle").getBoolean("isProSide"));

        // The drawer's script switches to the customer side, then back
        Activity home = Customer.push(app, app.next(), "SWITCH_TO_USER", null);
        assertTrue(home instanceof HomeActivity);
        app.click(home, R.id.vt_tab_menu);
        main = Customer.push(app, app.next(), "SWITCH_TO_PRO", null);
        assertTrue(main instanceof MainActivity);
        Customer.shows(main, "Upcoming", "Bookings");

        // The drawer's script adds the account of another shop she runs (Siti's, pro2) and switches to it, then back
        app.tap(main, "Menu");
        ReactBridge bridge = new ReactBridge(app);
        bridge.runIn(app.next());
        // Siti's account is not added yet, so the first switch asks for her password; the second,
        // below, switches straight away.
        bridge.call("NavigationDrawerModule", "switchAccount", 1, "pro2", "siti@tbnailbar.example");
        Activity login = app.next();
        app.type(login, R.id.password, "threads33");
        app.click(login, R.id.login_btn);
        // Signing in links her account on the server: the users entry at index 2 gains user4 among
        // its secondary ids.
        assertEquals("[\"user4\"]", app.server.data.get("users").get(2).path("secondary_user_ids").toString());
        bridge.call("NavigationDrawerModule", "switchAccount", 1, "pro2", "siti@tbnailbar.example");
        app.tap(main, "Clients");
        Customer.shows(main, "Add client");
        // Siti's shop has no clients, only the way to add one.
        assertFalse(AppDriver.texts(main).contains("Mei Ling Tan"));
        // Priviro suspends her shop meanwhile, its plan unpaid: back on her account, she switches to the customer side and
        // then to her shop's, which stays closed; the screen shown instead leads to paying the plan
        ((ObjectNode) app.server.data.get("professionals").get(0)).put("suspended_at", "2026-12-01 00:00:00");
        bridge.call("NavigationDrawerModule", "switchAccount", 1, "user3", "grace@lacquerlab.example");
        // Switching accounts back opens her shop's side as before; the suspension takes effect
        // only on the switch from the customer side.
        Customer.shows(main, "Mei Ling Tan", "Ravi Kumar");
        app.tap(main, "Menu");
        home = Customer.push(app, app.next(), "SWITCH_TO_USER", null);
        // Earlier starts are cleared so the check below sees only what this switch starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        app.click(home, R.id.vt_tab_menu);
        Activity suspended = Customer.push(app, app.next(), "SWITCH_TO_PRO", null);
        // Unlike a normal switch, nothing is started here: no announcement and no second start.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Customer.shows(suspended, "Your shop is suspended: its Starter plan is unpaid. Pay for the plan to open your shop again.");
        app.tap(suspended, "Pay for my plan");
        Customer.shows(app.next(), "Starter plan, monthly", "1 month", "$19.00", "PAY $19.00");
    }
}
