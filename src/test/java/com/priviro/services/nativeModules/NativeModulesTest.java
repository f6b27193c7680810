/*
 * Drives the app as a signed-in customer to an offer screen opened from the home tab, then calls
 * that screen's native modules through ReactBridge as its JavaScript would. The bridge is bound to
 * the offer activity with runIn before any call, because the modules act on the context's current
 * activity. The deal handed to the modules is picked from the same featured-deals feed the
 * screen's JS fetches, matched by the offer id in the launching intent. Each module call is
 * checked by the activity or intent it starts, or by the value its Promise resolves with.
 */
package com.priviro.services.nativeModules;

import android.app.Activity;
import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.priviro.services.AppDriver;
import com.priviro.services.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.priviro.services.nativeModules.ReactBridge.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The JS of the React Native screens calls the native modules (ReactBridge plays the bridge). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class NativeModulesTest {

    @Test
    public void anOfferScreenGetsTheUserAndOpensTheShopAndItsReviews() throws Exception {
        AppDriver app = new AppDriver();
        Activity home = app.launchPastIntro();
        app.click(home, R.id.vt_tab_account);
        Activity welcome = app.next();
        // The login button is clicked twice: once before the fields are typed and once after, to
        // submit them.
        app.click(welcome, R.id.login_btn);
        app.type(welcome, R.id.username, "meiling@example.com");
        app.type(welcome, R.id.password, "orchid88");
        app.click(welcome, R.id.login_btn);
        // The home activity is the same object launched at the start, so the tab click goes back
        // to it after login.
        app.click(home, R.id.vt_tab_home);
        app.tap(home, "Classic Lash Extensions");
        Activity offer = app.next();
        assertEquals("OfferDetail", offer.getIntent().getStringExtra("name"));

        ReactBridge bridge = new ReactBridge(app);
        bridge.runIn(offer);
        assertEquals("user1", bridge.call("AppModule", "getUserId"));
        assertEquals("Mei Ling Tan", bridge.call("AppModule", "getUserFullName"));
        JsonNode deal = null;
        for (JsonNode item : bridge.fetch("deals/featured?results=20")) {
            // The loop keeps the last item whose _id equals the intent's offerId; if none matches,
            // deal stays null and the js conversion below throws.
            deal = item.get("_id").asText().equals(offer.getIntent().getBundleExtra("bundle").getString("offerId")) ? item : deal;
        }
        // js turns the deal into a JavaOnlyMap as the bridge would; the started intent is then
        // read from Robolectric's shadow application, not launched through the driver.
        bridge.call("OfferModule", "navigateToProfessionalProfile", js(deal), "pro3", 1);
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(57, profile.getIntExtra("type", 0));
        assertEquals("pro3", profile.getStringExtra("proId"));

        // The deal's professional object is passed on as its own map, and app.next() returns the
        // reviews activity this push starts.
        bridge.call("NavigationModule", "push", 1, "SHOP_REVIEWS_SCREEN", js(deal.get("professional")));
        Activity reviews = app.next();
        assertEquals("Reviews", reviews.getTitle().toString());
        assertTrue(AppDriver.texts(reviews).toString(), AppDriver.texts(reviews).contains("\"Natural-looking lashes, booked my next set already.\" —Ravi"));

        // The offer is still the context's current activity, so finish ends it.
        bridge.call("OfferModule", "finish");
        assertTrue(offer.isFinishing());
        app.server.stop();
    }
}
