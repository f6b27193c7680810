/*
 * Robolectric tests that drive the customer home feed through AppDriver and its server, which
 * start builds fresh for each test and stop shuts down afterwards. One test checks the feed's
 * sections and walks each "see all" into its list, asserting both the texts that must appear and
 * those that must not. The other sets a GPS fix before launch and checks the order of shop cards
 * in the Nearby Offers section. Screens are compared by their visible texts from AppDriver.texts,
 * and each screen a tap opens is taken with app.next.
 */
package com.priviro.services.home.customer.home;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.priviro.services.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer's home feed from the catalog, and the lists its "see all" open. A tall screen shows the whole feed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class HomeFeedTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.server.stop();
    }

    /** Taps the text and checks that the screen it opens shows the texts. */
    private Activity opens(Activity from, String tap, String... shows) throws Exception {
        // The assertion message is the screen's whole text list, so a failure shows what it held
        // instead; containsAll ignores order and duplicates, and with no texts given it only
        // checks that a screen opened.
        app.tap(from, tap);
        Activity opened = app.next();
        assertTrue(AppDriver.texts(opened).toString(), AppDriver.texts(opened).containsAll(Arrays.asList(shows)));
        return opened;
    }

    @Test
    public void showsTheCatalogAndOpensItsLists() throws Exception {
        Activity home = app.launchPastIntro();
        // Texts are matched whole, so the quoted review must carry its quote marks and dash
        // exactly as shown.
        assertTrue(AppDriver.texts(home).containsAll(Arrays.asList("Bridal Glow-Up", "Popular Offers", "Classic Lash Extensions",
                "lashatelier", "Featured Shops", "Recently Booked", "\"Best massage in Holland Village.\" —Mei Ling", "Holiday Nail Colours for 2026")));

        // The shops' list ("See all" of Featured Shops) leaves its filters behind: the offers list opened next takes them
        assertEquals("ShopListing", opens(home, "Featured Shops").getIntent().getStringExtra("name"));

        // The offers list mixes offers of several categories but leaves out the threading special.
        Activity offers = opens(home, "Popular Offers", "Classic Lash Extensions", "Full Leg + Brazilian Wax", "First Visit Classic Manicure");
        assertFalse(AppDriver.texts(offers).contains("Eyebrow Threading Special"));
        // Tapping "Popular Offers" inside the offers list opens a further screen of per-category
        // offer lists.
        opens(offers, "Popular Offers", "Nails Offers", "Massage Offers", "Hair Removal Offers");
        opens(home, "Collections", "Bridal Glow-Up", "Nail It", "3 offers");
        opens(home, "Beauty Trends", "Lash Lift or Extensions?", "Keratin in the Tropics");
        Activity treats = opens(home, "Treats Under $60", "Gel Manicure + Spa Pedicure", "First Visit Classic Manicure", "Swedish Massage 60 min");
        assertFalse(AppDriver.texts(treats).contains("Eyebrow Threading Special"));

        // Foot Reflexology is absent before Massage is picked; no app.next follows that tap, so
        // its appearance afterwards shows the home screen itself changed.
        assertFalse(AppDriver.texts(home).contains("Foot Reflexology"));
        app.tap(home, "Massage");
        assertTrue(AppDriver.texts(home).containsAll(Arrays.asList("Browse by category", "Swedish Massage", "Foot Reflexology")));
        // Opened after the category pick, the offers list holds massage offers only, with no lash
        // offer.
        Activity massageOffers = opens(home, "Offers", "Massage Offers", "Swedish Massage 60 min", "Massage + Foot Reflexology");
        assertFalse(AppDriver.texts(massageOffers).contains("Classic Lash Extensions"));
    }

    @Test
    public void nearbyOffersComeClosestFirst() throws Exception {
        // The location is set before launch, with the provider enabled, so the feed can read it
        // when it first loads.
        Location orchardRoad = new Location(LocationManager.GPS_PROVIDER);
        orchardRoad.setLatitude(1.3040);
        orchardRoad.setLongitude(103.8318);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, orchardRoad);

        List<String> feed = AppDriver.texts(app.launchPastIntro());
        List<String> shops = new ArrayList<>();
        // The sublist runs from the Nearby Offers heading up to, but not including, Featured
        // Shops; if either heading is missing, indexOf gives -1 and subList throws.
        for (String text : feed.subList(feed.indexOf("Nearby Offers"), feed.indexOf("Featured Shops"))) {
            // Keeping only known shop usernames drops the cards' other texts, leaving one entry
            // per card in screen order.
            if (Arrays.asList("lacquerlab", "tbnailbar", "lashatelier", "glowstudio", "kneaded").contains(text)) {
                shops.add(text);
            }
        }
        // Two lacquerlab cards come before tbnailbar's, and none of the other three shops has a
        // card in this section.
        assertEquals(Arrays.asList("lacquerlab", "lacquerlab", "tbnailbar"), shops);
        // The distance label joins the area name and the kilometres to one decimal.
        assertTrue(feed.contains("Orchard - 0.1 km"));
    }
}
