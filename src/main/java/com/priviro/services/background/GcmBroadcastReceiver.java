/*
 * Forwards an incoming push broadcast to background work. Below Android M it sends the same intent
 * to GcmIntentService through WakefulBroadcastReceiver.startWakefulService, which holds a wake
 * lock while the service starts, and reports RESULT_OK. On M and later it calls
 * GcmJobScheduler.scheduleJob instead and leaves the result code untouched.
 */
package com.priviro.services.background;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.priviro.services.util.GcmJobScheduler;

public class GcmBroadcastReceiver extends android.content.BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that GcmIntentService will handle the intent.

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ComponentName comp = new ComponentName(context.getPackageName(),
                    GcmIntentService.class.getName());
            // Start the service, keeping the device awake while it is launching.
            WakefulBroadcastReceiver.startWakefulService(context, (intent.setComponent(comp)));
            setResultCode(Activity.RESULT_OK);

        } else {

            GcmJobScheduler.scheduleJob(context);
        }
    }
}
