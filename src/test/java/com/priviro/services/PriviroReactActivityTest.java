/*
 * Opens a React Native screen with its name and launch options and checks that it stays open. It
 * then feeds the screen an activity result with request code 43 and RESULT_OK, and expects exactly
 * one local "customEvent" broadcast naming the reschedule action and carrying the result's start
 * time as data.
 */
package com.priviro.services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A React Native screen opens with its name and launch options, and hands results to JS. */
@RunWith(RobolectricTestRunner.class)
public class PriviroReactActivityTest {

    @Test
    public void opensAndSendsARescheduleToTheScreensScript() throws Exception {
        AppDriver app = new AppDriver();
        Bundle props = new Bundle();
        props.putString("id", "booking1");
        // The screen reads its script's name from the "name" extra and its launch options from the
        // "bundle" extra.
        Activity screen = app.open(new Intent(RuntimeEnvironment.getApplication(), PriviroReactActivity.class)
                .putExtra("name", "BookingDetail").putExtra("bundle", props));
        assertFalse(screen.isFinishing());

        // This list is final because the anonymous receiver below captures it.
        final List<Intent> events = new ArrayList<>();
        LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent);
            }
        }, new IntentFilter("customEvent"));
        ((PriviroReactActivity) screen).onActivityResult(43, Activity.RESULT_OK, new Intent().putExtra("start", "2018-05-01 10:00:00"));
        // The driver settles pending work here so the broadcast reaches the receiver before the
        // count is checked.
        app.settle();

        // Exactly one event means the result was forwarded once.
        assertEquals(1, events.size());
        assertEquals("rescheduleBookingWithModal", events.get(0).getStringExtra("name"));
        assertEquals("2018-05-01 10:00:00", events.get(0).getStringExtra("data"));
        app.server.stop();
    }
}
