/*
 * Job work handler that ignores the work intent and starts GcmIntentService with startService from
 * the application context.
 */
package com.priviro.services.background;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

public class GcmPushJobService extends JobIntentService {
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Intent i = new Intent(getApplicationContext(), GcmIntentService.class);
        getApplicationContext().startService(i);
    }
}
