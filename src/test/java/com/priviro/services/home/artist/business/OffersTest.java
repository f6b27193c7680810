/*
 * Drives the professional's offer flow end to end through an AppDriver whose server is built
 * before each test and stopped after it. Each test signs in as the professional, opens My offers
 * and goes screen by screen, taking each newly started screen from the driver before acting on it,
 * so clicks and next() calls must follow the order in which screens open. The first test rebuilds
 * the price screen as after a rotation and checks that the options and preview still start. The
 * second creates, publishes, lists and unpublishes an offer and checks the deal the server stored.
 */
package com.priviro.services.home.artist.business;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.priviro.services.AppDriver;
import com.priviro.services.R;
import com.priviro.services.home.Customer;
import com.priviro.services.home.artist.Professional;
import com.priviro.services.home.welcome.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The professional's offers: create one through every step, see it listed, preview it, unpublish it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class OffersTest {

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
    public void thePriceAndTheOptionsGoOnAfterThePhoneIsTurned() throws Exception {
        Activity main = Professional.signIn(app);
        app.click(main, R.id.vt_tab_offers);
        app.tap(main, "My offers");
        Activity offers = app.next();
        Pro.clickShown(app, offers, R.id.add);
        Activity create = app.next();
        app.click(create, R.id.service_discount);
        Activity services = app.next();
        app.tap(services, "Gel Manicure");
        app.click(services, R.id.next);
        // The price screen is made again as the phone turns: the services it was handed are gone
        Activity price = Robolectric.buildActivity(WelcomeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().recreate().get();
        // The rebuilt screen is made from the intent taken off the started-activity queue, so that
        // intent is no longer there for a later next() call; settling lets the recreated screen
        // finish its pending work before the amount is typed.
        app.settle();
        app.type(price, R.id.amount, "40");
        app.click(price, R.id.next);
        Activity options = app.next();
        // The options screen must get type 93 in its intent; 0 is only the fallback for a missing
        // extra, so an extra lost on the way fails here.
        assertEquals(93, options.getIntent().getIntExtra("type", 0));
        // Handed no services, the options still go on to the preview
        attachPhoto(options);
        app.tap(options, "Preview offer");
        // The preview is read straight off the started-activity queue, where it must carry type
        // 94, even though the options came from a recreated price screen.
        assertEquals(94, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("type", 0));
    }

    /** Attaches a photo from the gallery. */
    private void attachPhoto(Activity options) throws Exception {
        // Camera and storage are granted first, so the attach click can go on to the picker
        // instead of asking for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.click(options, R.id.attach_layout);
        // The picked file is a four-byte file written into the app's cache directory; only its
        // path reaches the options screen.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "nails.jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // The screen started by the attach click is answered with RESULT_OK and an all_path array
        // holding that one path, the shape of result the options screen reads.
        shadowOf(options).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("all_path", new String[]{photo.getPath()}));
    }

    @Test
    public void createsListsPreviewsAndUnpublishesAnOffer() throws Exception {
        Activity main = Professional.signIn(app);
        app.click(main, R.id.vt_tab_offers);
        app.tap(main, "My offers");
        Activity offers = app.next();
        // Before anything changes, the list shows two current offers and the empty state of the
        // past offers.
        Customer.shows(offers, "Gel Manicure + Spa Pedicure", "First Visit Classic Manicure", "You have no past offers.");

        Pro.clickShown(app, offers, R.id.add);
        Activity create = Pro.next(app, offers);
        app.click(create, R.id.service_discount);
        Activity services = app.next();
        app.tap(services, "Gel Manicure");
        app.tap(services, "Spa Pedicure");
        app.click(services, R.id.next);
        Activity price = Pro.next(app, create);
        Pro.cover(create);
        Customer.shows(price, "Regular price: $85.00");
        // A price below zero can't be typed, and without a price the screen goes no further
        app.type(price, R.id.amount, "-5");
        app.click(price, R.id.next);
        // After -5, the amount field ends up empty, and peeking (which leaves the queue as it is)
        // shows that the Next click started no screen.
        assertEquals("", ((TextView) price.findViewById(R.id.amount)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        app.type(price, R.id.amount, "69");
        app.click(price, R.id.next);
        Activity options = Pro.next(app, price);

        // A photo from the gallery, and a collection to join
        attachPhoto(options);
        app.tap(options, "Add to a collection");
        Activity collections = app.next();
        app.tap(collections, "Nail It");
        app.click(collections, R.id.tag_collection_button);
        app.returnResult(collections, options);
        Customer.shows(options, "Nail It");

        // An offer without a title is refused
        app.type(options, R.id.services, "");
        // The preview still opens without a title; the refusal only comes as a toast once Publish
        // is tapped.
        app.tap(options, "Preview offer");
        Activity preview = app.next();
        app.tap(preview, "Publish offer");
        assertEquals("The title field is required.", ShadowToast.getTextOfLatestToast());
        // The title is typed on the options screen, which stays open under the preview, and a new
        // preview is then opened from it.
        app.type(options, R.id.services, "Gel & Pedi Treat");
        app.tap(options, "Preview offer");
        preview = Pro.next(app, options);
        Customer.shows(preview, "Gel & Pedi Treat", "$69.00");
        app.tap(preview, "Publish offer");
        // Each step closes with the offer made, back to the list
        for (Activity step : new Activity[]{preview, options, price, create}) {
            Pro.returnResult(app, step);
        }
        // The newest deal is the last element of the server's deals array, the one just published.
        JsonNode deals = app.server.data.get("deals"), deal = deals.get(deals.size() - 1);
        assertEquals("Gel & Pedi Treat", deal.path("name").asText());
        // The collection picked by name, Nail It, is stored as a one-element list of requested
        // collection ids, col4.
        assertEquals("[\"col4\"]", deal.path("collection_ids_requested").toString());
        // It starts tomorrow
        Customer.shows(offers, "Gel & Pedi Treat", "$69.00", "$85.00", "Coming soon");

        // Its preview, from the list, unpublishes it: it moves to the past offers
        app.tap(offers, "Gel & Pedi Treat");
        Activity published = Pro.next(app, offers);
        // it has asked to join a collection, not joined one yet
        assertFalse(AppDriver.texts(published).contains("Part of these collections"));
        app.tap(published, "Unpublish offer");
        Pro.answer(app, "Unpublish");
        Pro.returnResult(app, published);
        // Once the published screen returns its result, the offer is gone from the current list.
        assertFalse(AppDriver.texts(offers).contains("Gel & Pedi Treat"));
        app.tap(main, "My offers");
        Activity again = app.next();
        app.tap(again, "Past");
        Customer.shows(again, "Gel & Pedi Treat", "Unpublished");
        // deal is the node read before the unpublish; its deactivated_at now holds a value instead
        // of null.
        assertEquals(false, deal.path("deactivated_at").isNull());
    }
}
