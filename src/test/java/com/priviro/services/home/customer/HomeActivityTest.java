/*
 * Launches the app, checks it opens on HomeActivity and that the intro follows on the first start.
 * Closing the intro finishes it and leaves the home tabs. A second launch starts no further
 * activity.
 */
package com.priviro.services.home.customer;

import android.app.Activity;

import com.priviro.services.AppDriver;
import com.priviro.services.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The app opens on the customer's home, with the intro on its first start. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void opensOnTheCustomersHomeAfterTheIntroOfTheFirstStart() throws Exception {
        AppDriver app = new AppDriver();
        Activity home = app.launch();
        assertTrue(home instanceof HomeActivity);

        Activity intro = app.next();
        // The intro is recognised by its first_next string.
        assertTrue(AppDriver.texts(intro).contains(intro.getString(R.string.first_next)));
        app.click(intro, R.id.close);
        assertTrue(intro.isFinishing());
        assertTrue(AppDriver.texts(home).containsAll(java.util.Arrays.asList("Home", "Inbox", "Me", "Menu")));

        app.launch();
        // No activity started on the second launch, so the intro appears only once.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        app.server.stop();
    }
}
