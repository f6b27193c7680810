/*
 * Opens WelcomeActivity with type 61 only when the screen is off or the app isn't running in the
 * foreground; otherwise it does nothing, leaving a visible app undisturbed. NEW_TASK is needed
 * because the activity is started from a service.
 */
package com.priviro.services.background;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.priviro.services.AppSettings;
import com.priviro.services.home.welcome.WelcomeActivity;

public class MessageIntent extends IntentService {

    public MessageIntent() {
        super("com.priviro.services.background.MessageIntent");
    }

    public MessageIntent(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        if (!pm.isScreenOn() ||
                !AppSettings.isRunningForeground(getApplicationContext())) {
            Intent i;
            i = new Intent(this, WelcomeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("type", 61);
            startActivity(i);
        }
    }
}
