/*
 * Follows a guest who filters the Nails category's offers to under $30, opens one, signs in while
 * buying it and then books it with the coupon the purchase made. The React Native screens' scripts
 * do not run, so the test builds a ReactApplicationContext hosted by the offer detail activity and
 * calls OfferModule's navigation methods itself. The new coupon is read straight from the server's
 * data, and RestClient is called with AppSettings.access_token, which the sign-in must already
 * have set. Each step takes the next screen with app.next, so the taps must run in this order.
 */
package com.priviro.services.home.customer.offers;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.priviro.services.AppDriver;
import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.home.Customer;
import com.priviro.services.model.Deal;
import com.priviro.services.nativeModules.OfferModule;
import com.priviro.services.network.RestClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A category's offers, one opened, bought after signing in, and booked with its coupon. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1500dp")
public class BuyOfferTest {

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
    public void buysANailsOfferUnder30AfterSigningInAndBooksIt() throws Exception {
        Activity home = app.launchPastIntro();
        // Picking Nails first scopes the Offers tap that follows to that category.
        app.tap(home, "Nails");
        app.tap(home, "Offers");
        Activity offers = app.next();
        assertTrue(AppDriver.texts(offers).containsAll(Arrays.asList("Nails Offers", "Gel Manicure + Spa Pedicure", "First Visit Classic Manicure")));
        // The price filter applies on the same activity, so the more expensive gel offer drops out
        // of it without a new screen.
        app.tap(offers, "Under $30");
        assertFalse(AppDriver.texts(offers).contains("Gel Manicure + Spa Pedicure"));

        app.tap(offers, "First Visit Classic Manicure");
        Activity detail = app.next();
        // Props for the React Native screen arrive in the "bundle" extra; the offerId found here
        // is the deal2 used for the rest of the test.
        Bundle props = detail.getIntent().getBundleExtra("bundle");
        assertEquals("OfferDetail", detail.getIntent().getStringExtra("name"));
        assertEquals("deal2", props.getString("offerId"));

        // The screen's script taps "Buy": the offer module opens the native screens
        ReactApplicationContext react = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // The context is resumed with detail as its host before the module is built on it.
        react.onHostResume(detail);
        OfferModule module = new OfferModule(react);
        module.navigateToBuyOffer(0, null, "deal2");
        app.settle();
        // Buying while signed out opens the welcome screen; login_btn is clicked once to reach the
        // form and again to submit it after the fields are typed.
        Activity welcome = app.next();
        app.click(welcome, R.id.login_btn);
        app.type(welcome, R.id.username, "meiling@example.com");
        app.type(welcome, R.id.password, "orchid88");
        app.click(welcome, R.id.login_btn);

        Activity buy = app.next();
        // The buy screen shows the offer with its two prices, $15.00 and $25.00.
        assertTrue(AppDriver.texts(buy).toString(), AppDriver.texts(buy).containsAll(Arrays.asList("First Visit Classic Manicure", "$15.00", "$25.00")));
        // Covered by the offer's screens, the first home screen is stopped on a device and no longer listens; Robolectric keeps it started
        EventBus.getDefault().unregister(home);
        app.tap(buy, "Book and pay at store");
        // The newest coupon is the array's last element; with no coupons, get(-1) returns null and
        // the checks below fail on it.
        JsonNode coupons = app.server.data.path("coupons"), coupon = coupons.get(coupons.size() - 1);
        assertEquals("user1", coupon.path("user_id").asText());
        assertEquals("deal2", coupon.path("deal_id_from").asText());
        // The home screen opens on the account's wallet, where the offer is held
        Activity account = app.next();
        Customer.pause(app);
        assertEquals("Payment successful!", ShadowToast.getTextOfLatestToast());
        Customer.shows(account, "My account", "Wallet", "First Visit Classic Manicure", "Ready to book");

        // The screen's script reads the offer again and books it with the coupon held
        Deal deal = RestClient.get().getDealDetails("deal2", AppSettings.access_token, "user1").execute().body().getData();
        // The coupon the offer can be booked with must be the one the purchase just created.
        assertEquals(coupon.path("_id").asText(), deal.bookableCouponId);
        // The professional goes in as a map of _id and brand_name, alongside the coupon and the
        // offer's start and end.
        module.navigateToBookOffer(0, null, "deal2", deal.bookableCouponId, deal.startAt, deal.endAt,
                JavaOnlyMap.of("_id", "pro1", "brand_name", "Lacquer Lab"));
        app.settle();
        Activity booking = app.next();
        assertEquals(89, booking.getIntent().getIntExtra("type", 0));
        assertTrue(AppDriver.texts(booking).toString(), AppDriver.texts(booking).containsAll(Arrays.asList("Schedule your booking", "First Visit Classic Manicure", "$15.00")));
    }
}
