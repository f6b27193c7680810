/*
 * Exposes a React Native bridge method that opens the native booking detail screen from
 * JavaScript. On the UI thread it turns the booking map into an Appointment, posts that as a
 * sticky EventBus event, and starts PriviroReactActivity with the screen name "BookingDetail" and
 * its props in extras.
 */
package com.priviro.services.nativeModules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.priviro.services.PriviroReactActivity;
import com.priviro.services.event.CalendarItemSelectedEvent;
import com.priviro.services.model.Appointment;
import com.priviro.services.nativeModules.Helper.ModelGenerator;
import com.priviro.services.util.Utility;

import org.greenrobot.eventbus.EventBus;

public class BookingModule extends ReactContextBaseJavaModule {
    public BookingModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript finds the module under this exact string.
        return "BookingModule";
    }

    @ReactMethod
    public void navigateToBookingDetail(final ReadableMap booking, int rootTag) {
        // Bridge methods are not called on the main thread, so the activity lookup and launch are
        // moved onto it.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                // With no current activity, nothing happens and JavaScript gets no signal.
                if (!Utility.isEmpty(activity)) {
                    Appointment appointment = ModelGenerator.getAppointmentModel(booking);
                    // A booking that cannot be converted is dropped silently.
                    if (Utility.isEmpty(appointment)) return;
                    Intent i = new Intent(activity, PriviroReactActivity.class);
                    Bundle props = new Bundle();
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A sticky event stays stored after posting, so the screen that starts next
                    // can still receive this appointment when it subscribes.
                    EventBus.getDefault().postSticky(new CalendarItemSelectedEvent(appointment));
                    props.putBoolean("artistPOV", false);
                    props.putString("bookingId", appointment.id);
                    i.putExtra("bundle", props);
                    i.putExtra("name", "BookingDetail");
                    activity.startActivity(i);
                }
            }
        });
    }
}
