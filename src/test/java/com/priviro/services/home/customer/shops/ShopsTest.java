/*
 * Drives the lash lift shop list reached from the home categories, narrowing it through the filter
 * screen and its location picker with filterBy, which needs the shops activity still open because
 * it opens the filter from that activity's menu. Liking a shop while signed out leads through
 * sign-in, after which the server's relationships hold the like. The professional profile is
 * opened directly by intent and its tabs and chat button are exercised. Two further filters
 * follow: a neighbourhood with no shops, then a reset that keeps only shops.
 */
package com.priviro.services.home.customer.shops;

import android.app.Activity;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fasterxml.jackson.databind.JsonNode;
import com.priviro.services.AppDriver;
import com.priviro.services.R;
import com.priviro.services.home.customer.shops.detail.ProfessionalProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A category's shops filtered by a neighbourhood, one liked and its profile read. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1500dp")
public class ShopsTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.server.stop();
    }

    /** Filters the shop list to those nearest a neighbourhood of the filter's list. */
    private void filterBy(Activity shops, String neighbourhood) throws Exception {
        // The steps run in order: nearest is chosen before the location row opens the places
        // screen, and the filter is applied only after apply_location_button returns from the
        // picked neighbourhood.
        shadowOf(shops).clickMenuItem(R.id.action_filter);
        Activity filter = app.next();
        app.click(filter, R.id.rb_discovery_filter_nearest);
        app.click(filter, R.id.ll_discovery_filter_location);
        Activity places = app.next();
        app.tap(places, neighbourhood);
        app.click(places, R.id.apply_location_button);
        app.click(filter, R.id.btn_discovery_filter_apply);
    }

    @Test
    public void filtersLashLiftShopsByNeighbourhoodLikesOneAndReadsItsProfile() throws Exception {
        Activity home = app.launchPastIntro();
        app.tap(home, "Brow & Lash");
        app.tap(home, "Lash Lift");
        Activity shops = app.next();
        assertTrue(AppDriver.texts(shops).toString(), AppDriver.texts(shops).containsAll(Arrays.asList("lashatelier", "meimakeup")));

        // With Bugis MRT, lashatelier stays and meimakeup drops out.
        filterBy(shops, "Bugis MRT");
        List<String> texts = AppDriver.texts(shops);
        assertTrue(texts.toString(), texts.contains("lashatelier"));
        assertFalse(texts.contains("meimakeup"));

        // findViewById returns the first add icon in the view tree; the like recorded below is for
        // pro3.
        app.click(shops, R.id.imgv_discovery_professional_add_icon);
        Activity welcome = app.next();
        app.click(welcome, R.id.login_btn);
        app.type(welcome, R.id.username, "meiling@example.com");
        app.type(welcome, R.id.password, "orchid88");
        app.click(welcome, R.id.login_btn);
        // The like is read as the first relationship in the server's data and must belong to the
        // signed-in user1.
        JsonNode like = app.server.data.path("relationships").get(0);
        assertEquals("user1", like.path("user_id").asText());
        assertEquals("pro3", like.path("obj_id").asText());

        // No native screen opens the profile (the React Native one does): it opens as its manifest allows
        Activity profile = app.open(new Intent(RuntimeEnvironment.getApplication(), ProfessionalProfileActivity.class).putExtra("proID", "pro3"));
        assertTrue(AppDriver.texts(profile).toString(), AppDriver.texts(profile).containsAll(Arrays.asList("Classic Lash Extensions", "Brow Embroidery")));
        app.tap(profile, "Info");
        assertTrue(AppDriver.texts(profile).toString(), AppDriver.texts(profile).contains("Lash extensions, lifts and brow embroidery."));
        app.tap(profile, "Reviews");
        // The quoted review keeps its trailing space, since texts are matched whole.
        assertTrue(AppDriver.texts(profile).toString(), AppDriver.texts(profile).containsAll(Arrays.asList("1 review",
                "\"Natural-looking lashes, booked my next set already.\" ")));
        // Her chat with the shop opens over the profile, which Android pauses: the chat is what comes next
        app.click(profile, R.id.btn_pro_chat);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(profile);
        assertEquals(63, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("type", 0));

        // filterBy runs again on the same shops activity; Ang Mo Kio MRT leaves no lash lift shop,
        // so the list shows its empty text.
        filterBy(shops, "Ang Mo Kio MRT");
        assertTrue(AppDriver.texts(shops).contains(shops.getString(R.string.discovery_artists_empty)));

        // Shops only (neither home studios nor house calls), anywhere: not the home studio
        shadowOf(shops).clickMenuItem(R.id.action_filter);
        Activity filter = app.next();
        // Reset comes first so the Ang Mo Kio neighbourhood that emptied the list no longer
        // applies before the two checkboxes are cleared.
        app.click(filter, R.id.btn_discovery_filter_reset);
        app.click(filter, R.id.cb_discovery_filter_indie);
        app.click(filter, R.id.cb_discovery_filter_housecall);
        app.click(filter, R.id.btn_discovery_filter_apply);
        texts = AppDriver.texts(shops);
        assertTrue(texts.toString(), texts.contains("lashatelier"));
        // meimakeup is now left out by the shop type filter rather than by location.
        assertFalse(texts.contains("meimakeup"));
    }
}
