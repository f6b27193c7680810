/*
 * Tests the native search screen, SearchActivityV2, opened straight by intent with a term, since
 * the home bar leads to the React Native search instead. Filters reach it two ways: through its
 * menu screens (category pills, the sort screen) and through sticky EventBus events posted as the
 * location filter's map would post them. search_icon is clicked after every change to run the
 * search again before the results are read. The services helper cuts the visible texts down to
 * chosen names in screen order, so order and removal are asserted together. A second test checks
 * that an empty search's suggestion headings start no activity.
 */
package com.priviro.services.home.customer.search;

import android.app.Activity;
import android.content.Intent;

import com.priviro.services.AppDriver;
import com.priviro.services.R;
import com.priviro.services.event.LocationFilterEvent;
import com.priviro.services.event.LocationRadiusEvent;

import org.greenrobot.eventbus.EventBus;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "nail" searched over shops, services, offers and works, narrowed, sorted, and a service opened. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1500dp")
public class SearchTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.server.stop();
    }

    /** The services found, in the order shown. */
    private List<String> services(Activity search, String... names) {
        // retainAll keeps every occurrence in its original order, so a name shown twice stays
        // twice, and a label such as "Lowest price" can be passed to check where it sits among the
        // results.
        List<String> texts = AppDriver.texts(search);
        texts.retainAll(Arrays.asList(names));
        return texts;
    }

    @Test
    public void searchesNailsThenNarrowsSortsAndOpensAService() throws Exception {
        Activity home = app.launchPastIntro();
        app.tap(home, "Search for a service or shop");
        // The home bar's target is checked only by its name extra, "Search".
        assertEquals("Search", app.next().getIntent().getStringExtra("name"));

        // No native screen opens the native search (the React Native one does): it opens as its manifest allows
        Activity search = app.open(new Intent(RuntimeEnvironment.getApplication(), SearchActivityV2.class)
                .putExtra(SearchActivityV2.EXTRA_TERM, "nail"));
        app.click(search, R.id.search_icon);
        List<String> texts = AppDriver.texts(search);
        // Shops (tbnailbar) and services appear together in one result view.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("tbnailbar", "Nail Art Set", "Classic Manicure", "Nail Art Set + Express Pedicure")));
        assertFalse(texts.contains("Swedish Massage 60 min"));

        // The category filter: a pill picked; Orchard (nearest first) as the location filter's map posts it
        shadowOf(search).clickMenuItem(R.id.action_category);
        app.tap(app.next(), "Pedicure");
        // The event takes longitude first, then latitude; posted sticky, EventBus delivers it even
        // to subscribers that register later.
        EventBus.getDefault().postSticky(new LocationFilterEvent(103.8323, 1.30442));
        app.click(search, R.id.search_icon);
        // Nearest first puts plain Pedicure ahead of the spa and express ones, and Classic
        // Manicure is gone because the Pedicure pill narrows the services.
        assertEquals(Arrays.asList("Pedicure", "Spa Pedicure", "Express Pedicure"), services(search, "Pedicure", "Express Pedicure", "Spa Pedicure", "Classic Manicure"));
        // the Shops tab narrows to it too: tbnailbar offers a pedicure
        String noShops = search.getString(R.string.search_empty_text, "nail", search.getString(R.string.suggested_shops_text), search.getString(R.string.suggested_shops_text));
        assertFalse(AppDriver.texts(search).contains(noShops));
        // The filter screen: the cheapest first, applied
        shadowOf(search).clickMenuItem(R.id.action_filter);
        Activity filter = app.next();
        app.tap(filter, "Lowest price");
        app.click(filter, R.id.btn_apply_filter);
        app.click(search, R.id.search_icon);
        // Including "Lowest price" checks that the sort label sits before the results; under the
        // price sort Express moves ahead of Spa.
        assertEquals(Arrays.asList("Lowest price", "Pedicure", "Express Pedicure", "Spa Pedicure"), services(search, "Lowest price", "Pedicure", "Express Pedicure", "Spa Pedicure", "Classic Manicure"));
        EventBus.getDefault().postSticky(new LocationRadiusEvent("1", 502));
        app.click(search, R.id.search_icon);
        // After the radius event only Spa Pedicure is left of the three names.
        assertEquals(Arrays.asList("Spa Pedicure"), services(search, "Express Pedicure", "Spa Pedicure", "Classic Manicure"));

        app.tap(search, "Services");
        app.tap(search, "Spa Pedicure");
        Activity detail = app.next();
        assertEquals(97, detail.getIntent().getIntExtra("type", 0));
        assertTrue(AppDriver.texts(detail).toString(), AppDriver.texts(detail).containsAll(Arrays.asList("Spa Pedicure", "lacquerlab")));

        // Typing into search_text replaces the term; a term matching nothing shows the empty text
        // with the suggested-services string filled in twice.
        app.type(search, R.id.search_text, "zzz");
        app.click(search, R.id.search_icon);
        assertTrue(AppDriver.texts(search).toString(), AppDriver.texts(search).contains(search.getString(R.string.search_empty_text, "zzz",
                search.getString(R.string.suggested_services_text), search.getString(R.string.suggested_services_text))));
    }

    /** With nothing typed, the Shops and Offers tabs suggest some under a heading: tapping the heading opens nothing. */
    @Test
    public void suggestionHeadingsOfAnEmptySearchOpenNothing() throws Exception {
        app.launchPastIntro();
        Activity search = app.open(new Intent(RuntimeEnvironment.getApplication(), SearchActivityV2.class));
        app.tap(search, "Suggested shops");
        app.tap(search, "Offers");
        app.tap(search, "Suggested offers");
        // getNextStartedActivity returns null when no started activity is waiting, so none of the
        // three taps started a screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
