/*
 * Hosts a React Native screen; the JS component name comes from the starting intent's "name" extra
 * and the launch options from its "bundle" extra. A "launchAsDialog" key in that bundle switches
 * to a transparent theme. onActivityResult turns results from native screens into local broadcasts
 * with action "customEvent", an event "name" extra for the JS side and an optional "data" extra.
 * For some request codes it reads sticky EventBus events that the native screens left behind.
 */
package com.priviro.services;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.priviro.services.event.CreditCardSelectedEvent;
import com.priviro.services.event.RescheduleBookingCustomerEvent;
import com.priviro.services.util.Utility;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

public class PriviroReactActivity extends ReactActivity {
    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactDelegate(this);
    }

    @Override
    public void setTheme(int resid) {
        super.setTheme(resid);

        // The intent has to carry the "bundle" extra, because setTheme runs during creation and
        // reads it straight away.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle.containsKey("launchAsDialog")){
            // Replaces the theme that was just applied with the transparent one.
            super.setTheme(R.style.Theme_Transparent);
        } else {
            super.setTheme(resid);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 forwards the selected card's id. Removing the sticky event keeps a later
        // result from reusing it.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            CreditCardSelectedEvent event = EventBus.getDefault().getStickyEvent(CreditCardSelectedEvent.class);
            if(! Utility.isEmpty(event)) {
                EventBus.getDefault().removeStickyEvent(event);
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);

                Intent jsEvent = new Intent("customEvent");
                jsEvent.putExtra("name", "updateBookingDetail");
                jsEvent.putExtra("data", event.selectedCard.id);
                localBroadcastManager.sendBroadcast(jsEvent);
            }
        } else if (requestCode == 11007 && resultCode == Activity.RESULT_OK) {

            // Builds the start as "date time:00"; for example, a date D and a time "14:30" give "D
            // 14:30:00".
            RescheduleBookingCustomerEvent event = EventBus.getDefault().getStickyEvent(RescheduleBookingCustomerEvent.class);

            Bundle bundle = event.bundle;
            String rescheduleStartTime = bundle.getString("time");
            String rescheduleStartDate = bundle.getString("date");

            String rescheduleStart = rescheduleStartDate + " " + rescheduleStartTime + ":00";

            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);

            Intent jsEvent = new Intent("customEvent");
            jsEvent.putExtra("name", "rescheduleBooking");
            jsEvent.putExtra("data", rescheduleStart);
            localBroadcastManager.sendBroadcast(jsEvent);

        } else if ((requestCode == 51 || requestCode == 52 || requestCode == 45) && resultCode == Activity.RESULT_OK) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);

            Intent jsEvent = new Intent("customEvent");
            jsEvent.putExtra("name", "refreshBookingDetail");
            localBroadcastManager.sendBroadcast(jsEvent);
        } else if (requestCode == 43 && resultCode == Activity.RESULT_OK) {

            // Request 43 passes along the "start" string from the result extras unchanged.
            String rescheduleStart = data.getExtras().getString("start");
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);

            Intent jsEvent = new Intent("customEvent");
            jsEvent.putExtra("name", "rescheduleBookingWithModal");
            jsEvent.putExtra("data", rescheduleStart);
            localBroadcastManager.sendBroadcast(jsEvent);

        }
    }

    /**
     * Passes a null main component name, so onCreate loads the component named in the intent
     * instead.
     */
    private class ReactDelegate extends ReactActivityDelegate {
        public ReactDelegate(Activity activity) {
            super(activity, null);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            loadApp(getIntent().getStringExtra("name"));
        }

        @Nullable
        @Override
        protected Bundle getLaunchOptions() {
            // The intent's bundle becomes the initial props for the React component.
            return getIntent().getBundleExtra("bundle");
        }
    }
}
