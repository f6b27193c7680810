package com.priviro.services.home.customer;

import android.app.Activity;

import com.priviro.services.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: the app opens on the customer's home. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void opensOnTheCustomersHomeTabs() throws Exception {
        AppDriver app = new AppDriver();
        Activity home = app.launch();

        assertTrue(home instanceof HomeActivity);
        assertEquals(Arrays.asList("Priviro", "Home", "Inbox", "Me", "Menu"), AppDriver.texts(home));
        app.server.stop();
    }
}
