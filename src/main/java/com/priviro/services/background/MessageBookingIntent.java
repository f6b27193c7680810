/*
 * Opens a booking's detail screen from a push notification. It makes sure the account for the
 * "proId" extra is active, switching accounts when needed and loading the user, and sets
 * AppSettings.fromPush. It then either follows the "link" extra as a deep link or starts
 * PriviroReactActivity on its BookingDetail screen with the booking id and an artistPOV flag.
 */
package com.priviro.services.background;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.priviro.services.AppSettings;
import com.priviro.services.PriviroReactActivity;
import com.priviro.services.home.artist.MainActivity;
import com.priviro.services.util.SwitchAccountCallback;
import com.priviro.services.util.Utility;

public class MessageBookingIntent extends IntentService {

    public MessageBookingIntent() {
        super("com.priviro.services.background.MessageBookingIntent");
    }

    public MessageBookingIntent(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String proId = intent.getStringExtra("proId");

        Log.v("proId", "proId: " + proId);
        final String booking_id = intent.getStringExtra("booking_id");
        final String link = intent.getStringExtra("link");
        // On a mismatch, loadUser runs inside the switch callback instead of directly.
        if (!AppSettings.getCurrentProUserId().equals(proId)) {
            AppSettings.switchAccountWithProId(proId, new SwitchAccountCallback() {
                @Override
                public void done() {
                    AppSettings.loadUser(getApplicationContext());
                }
            });
        } else {
            AppSettings.loadUser(getApplicationContext());
        }
        AppSettings.fromPush = true;

        // artistPOV is true only when the current pro id, read after the switch call, equals
        // proId; the "" + turns proId into a string for the comparison.
        boolean isPro = AppSettings.getCurrentProUserId().equals("" + proId);
        Intent i = new Intent(this, PriviroReactActivity.class);
        Bundle props = new Bundle();
        // NEW_TASK is required because the activity is started from a service rather than an
        // Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (isPro) {
            props.putBoolean("artistPOV", true);
        } else {
            props.putBoolean("artistPOV", false);
        }

        props.putString("bookingId", booking_id);
        i.putExtra("bundle", props);
        i.putExtra("name", "BookingDetail");

        if (!Utility.isEmpty(link)) {
            Uri uri = Uri.parse(link);
            AppSettings.launchDeepLinkActivityFromNonActivity(getApplicationContext(), uri);
        } else {
            // When the app isn't in the foreground, MainActivity is started first so the booking
            // detail opens on top of it.
            if (!AppSettings.isRunningForeground(getApplicationContext())) {
                Intent upIntent = new Intent(getApplicationContext(), MainActivity.class);
                upIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(upIntent);
                startActivity(i);
            } else {
                startActivity(i);
            }
        }
    }
}
